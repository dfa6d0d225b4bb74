/*
 * Defines the part table of part ids and descriptions for hasColumn; part_id is the text primary
 * key, so each part appears once. There is no upgrade step.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class PartTable {
    public static final String TABLE_NAME = "part";

    public static String[] getColumns() {
        return new String[]{
                "part_id",
                "description"};
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE part(" +
                "part_id text primary key, " +
                "description text " +
                ");"
        );
    }
}
