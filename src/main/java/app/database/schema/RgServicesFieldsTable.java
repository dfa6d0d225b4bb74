/*
 * Defines rg_services_fields, which holds an ordered set of field definitions per task code. Each
 * definition has a name, numeric type, length, choices, required flag, min and max values, format
 * and map. upgrade drops the table and recreates it empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class RgServicesFieldsTable {
    public static final String TABLE_NAME = "rg_services_fields";

    /**
     * The comma after "map" is legal in a Java array initializer and adds no element, so the array
     * holds eleven names.
     */
    public static String[] getColumns() {
        return new String[]{
                "task_code",
                "sequence_no",
                "name",
                "type",
                "length",
                "choices",
                "required",
                "min_value",
                "max_value",
                "format",
                "map",
        };
    }

    public static void create(SQLiteDatabase database) {
        // The key (task_code, sequence_no) allows one definition per position within a task, so
        // ordering by sequence_no gives the field order, e.g. rows 1, 2 and 3 for one task code.
        // Inserts must always supply task_code, sequence_no, type and required.
        database.execSQL("CREATE TABLE rg_services_fields(" +
                "task_code text not null, " +
                "sequence_no integer not null, " +
                "name text, " +
                "type integer not null, " +
                "length integer, " +
                "choices text, " +
                "required integer not null, " +
                "min_value integer, " +
                "max_value integer, " +
                "format text, " +
                "map text, " +
                "PRIMARY KEY (task_code,sequence_no));");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
