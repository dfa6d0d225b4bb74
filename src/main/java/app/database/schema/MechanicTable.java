/*
 * Defines the mechanic table, keyed on a text mechanic_id with a description and mechanic_user_id.
 * getColumns returns the three names in CREATE order, and onUpgrade drops and recreates the table,
 * discarding its rows.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * CREATE TABLE mechanic (
 mechanic_id text primary key,
 description text,
 mechanic_user_id text
 );
 */
public abstract class MechanicTable
{
    public static String[] getColumns()
    {
        return new String[]{"mechanic_id", "description", "mechanic_user_id"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // mechanic_user_id has no unique or not null constraint, so several mechanics may share a
        // value or leave it null.
        database.execSQL("CREATE TABLE mechanic(mechanic_id text primary key, description text, mechanic_user_id text );");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS mechanic");
        createTable(db);
    }
}
