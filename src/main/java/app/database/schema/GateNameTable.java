/*
 * Defines the gate_name table, keyed on ClientID, FacilityID, LocationID and gate_code together;
 * getColumns mirrors the CREATE column order, and onUpgrade drops and recreates the table, losing
 * its rows.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class GateNameTable
{
    public static String[] getColumns()
    {
        return new String[]{"ClientID", "FacilityID", "LocationID",
                "gate_code", "description"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // Every column is not null, so an insert missing any of the five values fails; the
        // composite key allows one row per gate code within a client, facility and location.
        database.execSQL("CREATE TABLE gate_name(ClientID text not null, FacilityID text not null, LocationID text not null, gate_code text not null, description text not null, PRIMARY KEY (ClientID,FacilityID,LocationID,gate_code));");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS gate_name");
        createTable(db);
    }
}
