/*
 * Defines repair_location, with an integer _id assigned by SQLite and text location code,
 * description and location id, plus the column list that hasColumn uses. It has no upgrade step.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class RepairLocationTable {
    public static final String TABLE_NAME = "repair_location";

    public static String[] getColumns() {
        return new String[]{
                "_id",
                "location_code",
                "description",
                "location_id"
        };
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE repair_location(" +
                "_id integer primary key, " +
                "location_code text, " +
                "description text, " +
                "location_id text );"
        );
    }
}
