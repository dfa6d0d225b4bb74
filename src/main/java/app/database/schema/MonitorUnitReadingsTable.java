/*
 * Defines the monitor_unit_readings table, each row a reading with a date, mechanic, temperature
 * and required temperature. getColumns returns its eight columns in CREATE order, and onUpgrade
 * drops and rebuilds the table empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class MonitorUnitReadingsTable
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "reading_date", "mechanic", "temp_reading", "required_temperature", "yard_spot", "alarms", "notes"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // yard_spot, alarms and notes default to the empty string, so a reading inserted without
        // them reads back as '' rather than null.
        database.execSQL("CREATE TABLE monitor_unit_readings(_id integer primary key, reading_date text, mechanic text, temp_reading text, required_temperature text, yard_spot text DEFAULT '', alarms text DEFAULT '', notes text DEFAULT '' );");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS monitor_unit_readings");
        createTable(db);
    }

}
