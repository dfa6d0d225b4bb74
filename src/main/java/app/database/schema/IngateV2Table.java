/*
 * Defines the ingatev2 table, whose rows carry acceptance, owner chassis, equipment status, truck
 * and driver fields alongside the client, vendor, depot and bill-to ids. getColumns lists the 28
 * column names in the order the CREATE statement declares them, and onUpgrade drops and recreates
 * only ingatev2, discarding its rows.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class IngateV2Table
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "igClientID", "igVendorID", "igDepotID", "igBillToCID",
                "igEIR", "igAcceptanceNumber", "igUnitID", "igType", "igDate", "igAcceptanceNotes",
                "igOwnerChassis", "igOwnerChassisID", "igEquipmentType", "igEquipmentSize",
                "igEquipmentStatus", "igThroughput", "igRoadable", "igDamages",
                "igSCAC", "igTruckCo", "igTruckNumber", "igLicensePlate", "igDriverName",
                "igIssuedBy", "igIssuedGate", "igComments", "igRepairEstimateCreated"
        };
    }

    public static void createTable(SQLiteDatabase database)
    {
        // As in ingate, igEquipmentType references application.id and igEquipmentSize references
        // equipsize.sizetype. No column has a default, so omitted values such as igRoadable or
        // igDamages are stored as null.
        database.execSQL("CREATE TABLE ingatev2(_id integer primary key, igClientID integer, igVendorID integer, igDepotID integer, igBillToCID integer, igEIR text, igAcceptanceNumber text, igUnitID text, igType text, igDate text, igAcceptanceNotes text, igOwnerChassis text, igOwnerChassisID text, igEquipmentType integer, igEquipmentSize text, igEquipmentStatus text, igThroughput text, igRoadable text, igDamages text, igSCAC text, igTruckCo text, igTruckNumber text, igLicensePlate text, igDriverName text, igIssuedBy text, igIssuedGate text, igComments text, igRepairEstimateCreated text, FOREIGN KEY (igEquipmentType) REFERENCES application (id), FOREIGN KEY (igEquipmentSize) REFERENCES equipsize (sizetype));");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS ingatev2");
        createTable(db);
    }

}
