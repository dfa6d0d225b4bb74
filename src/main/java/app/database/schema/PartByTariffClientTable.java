/*
 * Defines part_by_tariff_client, which scopes each part row to a tariff plus client, vendor, depot
 * and bill-to ids, and drops and recreates it empty on upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class PartByTariffClientTable {
    public static final String TABLE_NAME = "part_by_tariff_client";

    public static String[] getColumns() {
        return new String[]{
                "part_id",
                "description",
                "tariff_id",
                "client_id",
                "vendor_id",
                "depot_id",
                "bill_to_id"};
    }

    public static void create(SQLiteDatabase database) {
        // Without a primary key, duplicate rows are possible. The five id columns match the filter
        // in TableUtils.deleteByTariffAndParties, which removes only rows equal on all of them,
        // e.g. tariff 7 with client 3, vendor 1, depot 2 and bill-to 3, leaving tariff 7 rows for
        // other clients.
        database.execSQL("CREATE TABLE part_by_tariff_client(" +
                "part_id text, " +
                "description text, " +
                "tariff_id integer, " +
                "client_id integer, " +
                "vendor_id integer, " +
                "depot_id integer, " +
                "bill_to_id integer);"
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
