/*
 * Defines the gate_settings table, holding one row per ClientID, FacilityID, LocationID and
 * BillToCID combination plus five integer flag columns; getColumns lists the columns in CREATE
 * order, and onUpgrade drops and rebuilds the table, discarding all rows.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class GateSettingsTable
{
    public static String[] getColumns()
    {
        return new String[]{"ClientID", "FacilityID", "LocationID",
                "BillToCID", "ShowAcceptance", "ShowChassisStack",
                "ShowLoadEmpty", "InGateSignature", "OutGateSignature"
        };
    }

    public static void createTable(SQLiteDatabase database)
    {
        // The five Show and Signature columns default to 0, so a row inserted with only the four
        // key columns gets 0 in each of them.
        database.execSQL("CREATE TABLE gate_settings(ClientID text not null, FacilityID text not null, LocationID text not null, BillToCID text not null, ShowAcceptance int default 0, ShowChassisStack int default 0, ShowLoadEmpty int default 0, InGateSignature int default 0, OutGateSignature int default 0, PRIMARY KEY (ClientID,FacilityID,LocationID,BillToCID));");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS gate_settings");
        createTable(db);
    }
}
