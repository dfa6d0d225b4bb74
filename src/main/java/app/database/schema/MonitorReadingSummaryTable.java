package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * CREATE TABLE monitor_reading_summary (
 yard_spot text primary key,
 am_count integer,
 pm_count integer,
 na_count integer
 );
 */
public abstract class MonitorReadingSummaryTable
{
    public static String[] getColumns()
    {
        return new String[]{"yard_spot", "am_count", "pm_count", "na_count"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // yard_spot is the key, so each spot has a single summary row holding its AM, PM and NA
        // counts.
        database.execSQL("CREATE TABLE monitor_reading_summary(yard_spot text primary key, am_count integer, pm_count integer, na_count integer );");
    }
}
