/*
 * Defines part_by_client, which pairs a part id and description with a tariff and a client, and
 * drops and recreates it empty on upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class PartByClientTable {
    public static final String TABLE_NAME = "part_by_client";

    public static String[] getColumns() {
        return new String[]{
                "part_id",
                "description",
                "tariff_id",
                "client_id"};
    }

    public static void create(SQLiteDatabase database) {
        // There is no primary key, so the same part can be stored more than once for one tariff
        // and client. TableUtils.deleteByTariffAndClient filters on exactly the tariff_id and
        // client_id columns declared here.
        database.execSQL("CREATE TABLE part_by_client(" +
                "part_id text, " +
                "description text, " +
                "tariff_id integer, " +
                "client_id integer);"
        );
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }

}
