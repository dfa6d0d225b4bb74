/*
 * Defines production_hours, where each row holds a date, estimate number, unit, client and hours,
 * along with the column list that hasColumn checks.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class ProductionHoursTable {
    public static final String TABLE_NAME = "production_hours";

    public static String[] getColumns() {
        return new String[]{
                "_id",
                "date",
                "estimate_number",
                "unit_id",
                "client",
                "hours"};
    }

    public static void create(SQLiteDatabase database) {
        // Every non-key column, including date and hours, is text, so SQL sorting and comparison
        // treat them as strings unless cast, e.g. '10' sorts before '9'.
        database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                "_id integer primary key, " +
                "date text, " +
                "estimate_number text, " +
                "unit_id text, " +
                "client text, " +
                "hours text " +
                ");"
        );
    }
}
