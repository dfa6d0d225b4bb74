/*
 * Creates the printers table, holding a MAC address, a name and a text default marker per row; it
 * has no column list, and neither lookup in TableUtils has a case for it.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class PrintersTable {
    public static final String TABLE_NAME = "printers";

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                "_id integer primary key, " +
                "printer_mac_address text, " +
                "printer_name text, " +
                "default_printer text" + ");"
        );
    }
}
