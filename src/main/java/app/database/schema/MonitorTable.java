/*
 * Defines the monitor table, one row per monitored unit with plug-in and plug-out dates,
 * temperature readings, yard spot and rate code. onUpgrade drops and recreates it, discarding its
 * rows.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class MonitorTable
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "ticket", "yard_spot", "unit_id", "plug_in_date",
                "last_temp_reading", "last_reading_date", "required_temperature", "color_code",
                "vent_setting", "plug_out_date", "vessel", "booking", "rate_code"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // vessel and booking default to the empty string and rate_code defaults to 220, so rows
        // inserted without them get those values instead of null. color_code is an integer with no
        // default.
        database.execSQL("CREATE TABLE monitor(_id integer primary key, ticket text, yard_spot text, unit_id text, plug_in_date text, last_temp_reading text, last_reading_date text, required_temperature text, color_code integer, vent_setting text, plug_out_date text, vessel text default '', booking text default '', rate_code integer default 220);");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS monitor");
        createTable(db);
    }
}
