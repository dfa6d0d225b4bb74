/*
 * Defines repair_by_tariff_client, a repair table scoped to a tariff and to client, vendor, depot
 * and bill-to ids. Each row also carries a category, a location code, text fields for included and
 * excluded tasks, parts and damages, quantity and size limits, and photo and DOT flags. upgrade
 * drops the table and recreates it empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class RepairByTariffClientTable {
    public static final String TABLE_NAME = "repair_by_tariff_client";

    /**
     * The 23 names follow the CREATE statement column for column; hasColumn tests membership in
     * this array, so a new column must be added in both places.
     */
    public static String[] getColumns() {
        return new String[]{
                "repair_id",
                "tariff_id",
                "category_id",
                "description",
                "included_tasks_string",
                "excluded_tasks_string",
                "parts_string",
                "damages_string",
                "calculation",
                "max_task_qty",
                "mult_units_allowed",
                "location_code",
                "hours",
                "multi_location",
                "max_size",
                "bid_task",
                "require_pre_photo",
                "require_post_photo",
                "is_dot",
                "client_id",
                "vendor_id",
                "depot_id",
                "bill_to_id"};
    }

    public static void create(SQLiteDatabase database) {
        // The declared types boolean and string are not SQLite storage classes and get NUMERIC
        // affinity, so a max_size value of '40' is stored as the integer 40. require_pre_photo,
        // require_post_photo and is_dot default to 0 when an insert leaves them out. The
        // six-column primary key allows one row per repair_id for each tariff and party
        // combination. Those same six id columns, less repair_id, are the filter used by
        // TableUtils.deleteByTariffAndParties.
        database.execSQL("CREATE TABLE repair_by_tariff_client(" +
                "repair_id integer, " +
                "tariff_id integer, " +
                "category_id integer, " +
                "description text, " +
                "included_tasks_string text, " +
                "excluded_tasks_string text, " +
                "parts_string text, " +
                "damages_string text, " +
                "calculation integer, " +
                "max_task_qty integer, " +
                "mult_units_allowed boolean, " +
                "location_code text, " +
                "hours text, " +
                "multi_location boolean, " +
                "max_size string, " +
                "bid_task boolean, " +
                "require_pre_photo integer default 0, " +
                "require_post_photo integer default 0, " +
                "is_dot integer default 0, " +
                "client_id integer, " +
                "vendor_id integer, " +
                "depot_id integer, " +
                "bill_to_id integer, " +
                "FOREIGN KEY (category_id) REFERENCES category (category_id), " +
                "FOREIGN KEY (location_code) REFERENCES repair_location (location_code), " +
                "PRIMARY KEY (repair_id,tariff_id,client_id," +
                "vendor_id,depot_id,bill_to_id));"
        );
    }

    /**
     * Any stored catalogue rows are lost on upgrade.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
