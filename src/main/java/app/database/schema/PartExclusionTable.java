/*
 * Defines part_exclusion, which holds a part value with client, vendor, depot and bill-to ids
 * under a tariff, and drops and recreates it empty on upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class PartExclusionTable {
    public static final String TABLE_NAME = "part_exclusion";

    public static String[] getColumns() {
        return new String[]{
                "_id",
                "client_id",
                "vendor_id",
                "depot_id",
                "billTo_id",
                "tariff_id",
                "part"};
    }

    public static void create(SQLiteDatabase database) {
        // The bill-to column is billTo_id here, not the bill_to_id that
        // TableUtils.deleteByTariffAndParties filters on, so that helper cannot target this table.
        // client_id is text while the other ids are integers. The key (_id, tariff_id) lets one
        // _id repeat across tariffs.
        database.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "_id integer, "
                + "client_id text, "
                + "vendor_id integer, "
                + "depot_id integer, "
                + "billTo_id integer, "
                + "tariff_id integer, "
                + "part text, "
                + "PRIMARY KEY (_id,tariff_id));");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }

}
