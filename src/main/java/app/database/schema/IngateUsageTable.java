package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * CREATE TABLE ingate_usage(usage_code text primary key, usage_description text);
 */
public abstract class IngateUsageTable
{
    public static String[] getColumns()
    {
        // usage_code is the primary key, so a second row with the same code fails to insert unless
        // a conflict clause says otherwise.
        return new String[]{"usage_code", "usage_description"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE ingate_usage(usage_code text primary key, usage_description text); ");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS ingate_usage");
        createTable(db);
    }
}
