/*
 * Defines the iana_info table with an integer _id primary key and eight text columns; getColumns
 * returns the names in CREATE order.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class IanaInfoTable
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "idd_pin", "driver_name", "license_number",
                "license_state", "mcscac", "trucking_co_name", "driver_status",
                "iana_status"
        };
    }

    public static void createTable(SQLiteDatabase database)
    {
        // Because _id is declared integer primary key, it aliases the SQLite rowid and is assigned
        // automatically when an insert omits it.
        database.execSQL("CREATE TABLE iana_info(_id integer primary key, idd_pin text, driver_name text, license_number text, license_state text, mcscac text, trucking_co_name text, driver_status text, iana_status text);");
    }

}
