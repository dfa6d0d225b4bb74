package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * CREATE TABLE misc_monitoring_charges (
 vendor_id integer,
 depot_id integer,
 bill_to_id integer,
 rate_code integer,
 description text,
 PRIMARY KEY (vendor_id,depot_id,bill_to_id,rate_code)
 );
 */
public abstract class MiscMonitoringChargesTable
{
    public static String[] getColumns()
    {
        return new String[]{
                "vendor_id",
                "depot_id",
                "bill_to_id",
                "rate_code",
                "description"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // There is one row per vendor, depot, bill-to and rate code. A plain insert that repeats
        // all four values is rejected.
        database.execSQL("CREATE TABLE misc_monitoring_charges(vendor_id integer, depot_id integer, bill_to_id integer, rate_code integer, description text, PRIMARY KEY (vendor_id,depot_id,bill_to_id,rate_code));");
    }
}
