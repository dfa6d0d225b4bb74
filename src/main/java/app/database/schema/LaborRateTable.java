/*
 * Creates the labor_rate lookup table and seeds it with four rows whose display_order runs from 1
 * to 4.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * CREATE TABLE labor_rate (
 labor_rate_id text primary key,
 display_order integer,
 description text
 );
 */
public abstract class LaborRateTable
{
    public static void createTable(SQLiteDatabase database)
    {
        // Without IF NOT EXISTS, this fails on a database that already has the table, before any
        // seed row is inserted.
        database.execSQL("CREATE TABLE labor_rate(labor_rate_id text primary key, display_order integer, description text );");
        // The values are positional, in the column order labor_rate_id, display_order,
        // description.
        database.execSQL("INSERT INTO labor_rate VALUES ('straight',   1, 'Straight Time');");
        database.execSQL("INSERT INTO labor_rate VALUES ('over',       2, 'Overtime');");
        database.execSQL("INSERT INTO labor_rate VALUES ('double',     3, 'Double-Time');");
        database.execSQL("INSERT INTO labor_rate VALUES ('doubleover', 4, 'Double-Overtime');");
    }
}
