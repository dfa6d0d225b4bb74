package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/*--------------------------------------------------
    CREATE TABLE {0} (
        _id integer primary key,

        imClientID text,
        imClientName text,

        imVendorID integer,
        imVendorName text,
		imDepotID integer,
		imDepotName text,

        imInspectionRefNmbr text,
        imIssuedByID text,
        imInspectionDate text,

        application_id integer,
        imEquip1ID text,
        imRelatedEquipID text,
        imMemo text,

        imFacilityID integer,
        imFacilityName text,

        imDMSFacilityID text,
        imBillToClientID integer,
        imBillToClientName text,
        imSubmissionType text,
        imClientSerialNumber text,
		imFMCSADate text,

		imScacCode text,
		imLicensePlate text,
		imTruckNumber text,

		FOREIGN KEY(application_id) REFERENCES application(id));
*--------------------------------------------*/
public abstract class InspectionHeaderTable
{
    /**
     * The order matches createTable and the block comment above the class. Keep all three in step
     * when adding a column.
     */
    public static String[] getColumns()
    {
        return new String[]{"_id",
                "imClientID", "imClientName",
                "imVendorID", "imVendorName",
                "imDepotID", "imDepotName",
                "imInspectionRefNmbr", "imIssuedByID", "imInspectionDate",
                "application_id", "imEquip1ID",
                "imRelatedEquipID", "imMemo",
                "imFacilityID", "imFacilityName",
                "imDMSFacilityID", "imBillToClientID", "imBillToClientName",
                "imSubmissionType", "imClientSerialNumber", "imFMCSADate",
                "imScacCode", "imLicensePlate", "imTruckNumber"
        };
    }

    public static void createTable(SQLiteDatabase database)
    {
        // imClientID is text while imVendorID, imDepotID, imFacilityID and imBillToClientID are
        // integers, so client IDs are stored as strings. application_id is the only foreign key.
        database.execSQL("CREATE TABLE inspection_header(_id integer primary key, imClientID text, imClientName text, imVendorID integer, imVendorName text, imDepotID integer, imDepotName text, imInspectionRefNmbr text, imIssuedByID text, imInspectionDate text, application_id integer, imEquip1ID text, imRelatedEquipID text, imMemo text, imFacilityID integer, imFacilityName text, imDMSFacilityID text, imBillToClientID integer, imBillToClientName text, imSubmissionType text, imClientSerialNumber text, imFMCSADate text, imScacCode text, imLicensePlate text, imTruckNumber text, FOREIGN KEY (application_id) REFERENCES application (id));");
    }

    /**
     * Recreates the table empty. No header data survives an upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Dropping the header does not touch inspection_detail rows, which keep their
        // inspection_id values.
        db.execSQL("DROP TABLE IF EXISTS inspection_header");
        createTable(db);
    }
}
