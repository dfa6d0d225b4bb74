/*
 * Defines power_types, a table mapping ids to names, exposes its two columns to hasColumn, and
 * drops and recreates it empty on upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class PowerTypesTable {
    public static final String TABLE_NAME = "power_types";

    public static String[] getColumns() {
        return new String[]{"_id",
                "power_type_name"};
    }

    public static void create(SQLiteDatabase database) {
        // _id is an integer primary key, so SQLite treats it as the rowid and assigns the next
        // value when an insert leaves it null, e.g. after ids 1 and 2 it gives 3.
        database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                "_id integer primary key, " +
                "power_type_name text );");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
