/*
 * Defines the gate_location_codes table: getColumns gives the column names in the same order as
 * the CREATE statement, createTable builds the table, and onUpgrade drops and rebuilds it,
 * discarding every stored row.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class GateLocationCodesTable
{
    public static String[] getColumns()
    {
        return new String[]{"gate_location_id", "display_order", "description", "nsi_type"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE gate_location_codes(gate_location_id text primary key, display_order integer, description text, nsi_type text );");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The warning is tagged with DatabaseHelper's class name, so it is logged under that tag
        // rather than this class.
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // IF EXISTS lets the drop succeed on a database where the table was never created.
        db.execSQL("DROP TABLE IF EXISTS gate_location_codes");
        createTable(db);
    }
}
