/*
 * Defines rg_services, which lists task codes with a category, description and photo requirement
 * for each client, facility and location, and drops and recreates it empty on upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class RgServicesTable {
    public static final String TABLE_NAME = "rg_services";

    public static String[] getColumns() {
        return new String[]{
                "ClientID",
                "FacilityID",
                "LocationID",
                "task_code",
                "category",
                "description",
                "photo_required"};
    }

    public static void create(SQLiteDatabase database) {
        // All seven columns are text and NOT NULL, including the ids and photo_required, so the
        // ids compare as strings: '7' and '07' are separate keys. The four-part key allows each
        // task code once per client, facility and location.
        database.execSQL("CREATE TABLE rg_services(" +
                "ClientID text not null, " +
                "FacilityID text not null, " +
                "LocationID text not null, " +
                "task_code text not null, " +
                "category text not null, " +
                "description text not null, " +
                "photo_required text not null, " +
                "PRIMARY KEY (" +
                "ClientID," +
                "FacilityID," +
                "LocationID," +
                "task_code));");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
