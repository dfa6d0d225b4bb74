/*
 * Defines the info table; getColumns returns its eight column names in CREATE order, createTable
 * builds it, and onUpgrade drops and recreates it, so stored rows are lost on upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class InfoTable
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "status", "estimate_number", "message", "unit_number", "tariff_id", "tariff_version", "re_hours" };
    }

    public static void createTable(SQLiteDatabase database)
    {
        // Because _id is an integer primary key, it aliases the SQLite rowid, and an insert that
        // omits it gets the next id.
        database.execSQL("CREATE TABLE info(_id integer primary key, status text, estimate_number text, message text, unit_number text, tariff_id integer, tariff_version integer, re_hours text);");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS info");
        createTable(db);
    }
}
