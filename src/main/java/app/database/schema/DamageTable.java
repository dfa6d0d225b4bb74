/*
 * Creates the damage table, keyed by a text damage_id with an integer nsi_code and a description,
 * and supplies the column list that hasColumn checks; it has no upgrade step.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class DamageTable {
    public static final String TABLE_NAME = "damage";

    public static String[] getColumns() {
        return new String[]{"damage_id",
                "nsi_code", "description"};
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE damage(" +
                "damage_id text primary key, " +
                "nsi_code integer, " +
                "description text );"
        );
    }
}
