/*
 * Creates end_repair_location with the same four columns as repair_location but offers no column
 * list; neither lookup in TableUtils has a case for it.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EndRepairLocationTable {
    public static final String TABLE_NAME = "end_repair_location";

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                "_id integer primary key, " +
                "location_code text, " +
                "description text, " +
                "location_id text );"
        );
    }
}
