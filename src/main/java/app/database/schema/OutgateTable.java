/*
 * Defines the outgate table, each row one out-gate record with client, vendor, depot and bill-to
 * ids plus booking, equipment, truck and driver fields. getColumns returns the 25 column names in
 * the order the CREATE statement declares them, and onUpgrade drops and recreates the table,
 * discarding its rows.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class OutgateTable
{
    public static String[] getColumns()
    {
        // This array must stay in step with the CREATE statement below; a column added in one
        // place and not the other shifts every later position.
        return new String[]{"_id", "ogClientID", "ogVendorID", "ogDepotID", "ogBillToCID",
                "ogEIR", "ogBookingNumber", "ogUnitID", "ogType", "ogDate", "ogBookNotes",
                "ogOwnerChassis", "ogOwnerChassisID", "ogEquipmentType", "ogEquipmentSize",
                "ogEquipmentStatus", "ogThroughput", "ogSCAC", "ogTruckCo",
                "ogTruckNumber", "ogLicensePlate", "ogDriverName", "ogIssuedBy", "ogIssuedGate", "ogComments"
        };
    }

    public static void createTable(SQLiteDatabase database)
    {
        // ogEquipmentType and ogEquipmentSize carry the same foreign keys as the in-gate tables,
        // to application.id and equipsize.sizetype. No column has a default, so omitted fields are
        // stored as null.
        database.execSQL("CREATE TABLE outgate(_id integer primary key, ogClientID integer, ogVendorID integer, ogDepotID integer, ogBillToCID integer, ogEIR text, ogBookingNumber text, ogUnitID text, ogType text, ogDate text, ogBookNotes text, ogOwnerChassis text, ogOwnerChassisID text, ogEquipmentType integer, ogEquipmentSize text, ogEquipmentStatus text, ogThroughput text, ogSCAC text, ogTruckCo text, ogTruckNumber text, ogLicensePlate text, ogDriverName text, ogIssuedBy text, ogIssuedGate text, ogComments text, FOREIGN KEY (ogEquipmentType) REFERENCES application (id), FOREIGN KEY (ogEquipmentSize) REFERENCES equipsize (sizetype));");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS outgate");
        createTable(db);
    }

}
