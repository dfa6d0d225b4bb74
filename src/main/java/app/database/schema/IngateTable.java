/*
 * Defines the ingate table, one row per in-gate record with client, vendor, depot and bill-to ids
 * and equipment, driver, trucking and inspection details. getColumns returns all 63 column names
 * in the same order as the CREATE statement, so a position in the array matches the column's
 * position in the table. onUpgrade drops both this table and ingate_equipment and then recreates
 * ingate, so all stored rows are discarded.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class IngateTable
{
    public static String[] getColumns()
    {
        // Any column added to the CREATE statement must also be added here at the same position to
        // keep the two lists aligned.
        return new String[]{"_id", "igClientID", "igVendorID", "igDepotID", "igBillToCID", "igEIR", "igUnitID", "igType",
                "igDate", "igCondition", "igEquipmentType", "igEquipmentSize", "igEquipmentGrade", "igDismount",
                "igMated", "igMateID", "igGenMateID", "igManufacturer", "igMfgDate", "igMfgCountry",
                "igPreTrip", "igBillable", "igCSCInsp", "igMove", "igVIN", "igLicense", "igLicenseState",
                "igLicenseExpiration", "igLicenseProblem", "igFHWADate", "igFHWAStatus", "igOnHold", "igOnHoldReason",
                "igLocation", "igSCAC", "igTruckingCo", "igUsage", "igUnitStatus", "igDriverID",
                "igDriverName", "igTractorID", "igEmptyLoaded", "igSealNumber", "igGrossWeight", "igBookingNumber",
				"igLiftOff", "igCharge", "igInspection", "igInspectedBy", "igNotes", "igIssuedBy",
                "igAcceptanceNumber", "igOnHireDate", "igOnHireLoc", "igFrom", "igLessee", "igDPP",
                "igCoverage", "igRepairEstimateCreated", "igDriverLicense", "igDriverState", "igLocationRow", "igLocationTierHeight"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // Columns declared boolean get NUMERIC affinity in SQLite, so values are stored as 1 and
        // 0. igDriverLicense and igDriverState default to the empty string rather than null when
        // omitted. The foreign keys point at application.id and equipsize.sizetype, and SQLite
        // enforces them only when foreign key support is switched on for the connection.
        database.execSQL("CREATE TABLE ingate(_id integer primary key, igClientID integer, igVendorID integer, igDepotID integer, igBillToCID integer, igEIR text, igUnitID text, igType text, igDate text, igCondition text, igEquipmentType integer, igEquipmentSize text, igEquipmentGrade text, igDismount boolean, igMated boolean, igMateID text, igGenMateID text, igManufacturer text, igMfgDate text, igMfgCountry text, igPreTrip boolean, igBillable boolean, igCSCInsp text, igMove boolean, igVIN text, igLicense text, igLicenseState text, igLicenseExpiration text, igLicenseProblem boolean, igFHWADate text, igFHWAStatus text, igOnHold boolean, igOnHoldReason text, igLocation text, igSCAC text, igTruckingCo text, igUsage text, igUnitStatus text, igDriverID text, igDriverName text, igTractorID text, igEmptyLoaded boolean, igSealNumber text, igGrossWeight text, igBookingNumber text, igLiftOff boolean, igCharge boolean, igInspection boolean, igInspectedBy text, igNotes text, igIssuedBy text, igAcceptanceNumber text, igOnHireDate text, igOnHireLoc text, igFrom text, igLessee text, igDPP text, igCoverage text, igRepairEstimateCreated text, igDriverLicense text DEFAULT '', igDriverState text DEFAULT '', igLocationRow text, igLocationTierHeight text, FOREIGN KEY (igEquipmentType) REFERENCES application (id), FOREIGN KEY (igEquipmentSize) REFERENCES equipsize (sizetype));");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // the older ingate_equipment table is dropped as well
        db.execSQL("DROP TABLE IF EXISTS ingate_equipment");
        db.execSQL("DROP TABLE IF EXISTS ingate");
        // Only ingate is rebuilt here, so ingate_equipment no longer exists after this call.
        createTable(db);
    }

}
