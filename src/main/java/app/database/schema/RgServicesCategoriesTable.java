/*
 * Defines rg_services_categories, a table mapping ids to descriptions, and drops and recreates it
 * empty on upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class RgServicesCategoriesTable {
    public static final String TABLE_NAME = "rg_services_categories";

    public static String[] getColumns() {
        return new String[]{"_id", "description"};
    }

    public static void create(SQLiteDatabase database) {
        // An insert without a description fails with a NOT NULL constraint error. A null _id gets
        // the next rowid because _id is an integer primary key.
        database.execSQL("CREATE TABLE rg_services_categories(" +
                "_id integer primary key, " +
                "description text not null" +
                ");");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
