/*
 * Creates estimate_header_saved with the same column names and order as estimate_header, but some
 * declared types differ: emClientID and emGensetHrs are integer here and text there.
 * dropAndRecreateTable logs the version change, drops the table and calls createTable, so saved
 * headers are lost in the upgrade. This class has no getColumns; EstimateHeaderTable.getColumns
 * lists the same names.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class EstimateHeaderSavedTable {


	public static void createTable(SQLiteDatabase database)
	{
		// In SQLite a declared type only sets a column's affinity. A value such as '12A' written
		// to the integer emClientID column is kept as text and is not rejected.
		database.execSQL("CREATE TABLE estimate_header_saved(" +
				"_id integer primary key, " +
				"emClientID integer, " +
				"emClientName text, " +
				"emVendorID integer, " +
				"emVendorName text, " +
				"emDepotID integer, " +
				"emDepotName text, " +
				"emVendorRefNmbr text, " +
				"emRevisionNmbr integer, " +
				"emLastRevision text, " +
				"emIssuedByID text, " +
				"emEstimateDate text, " +
				"application_id integer, " +
				"emEquip1ID text, " +
				"emEquipInDate text, " +
				"emEquipInEIR text, " +
				"emRelatedEquipID text, " +
				"emMemo text, " +
				"emFMCSAAuthorizationNmbr integer, " +
				"emGensetHrs integer, " +
				"emVessel text, " +
				"emVoyage text, " +
				"emLessorID integer, " +
				"emWorkCompleted integer, " +
				"emOffHire integer, " +
				"emDVIR integer, " +
				"emLaborRate text, " +
				"emMechanicID text, " +
				"emFacilityID integer, " +
				"emFacilityName text, " +
				"emDMSFacilityID text, " +
				"emBillToClientID integer, " +
				"emBillToClientName text, " +
				"emSubmissionType text, " +
				"emClientUUID text, " +
				"emWorkCompletedDate text, " +
				"emHoldEstimate text, " +
				"emClientSerialNumber text, " +
				"emCCMRepair text, " +
				"emBuyDecision integer, " +
				"emGrade integer, " +
				"emEstStatus integer, " +
				"emPowerTypeID integer, " +
				"emMskMode integer, " +
				"emMskManufacturer integer, " +
				"emPartsInventoryLoctn text, " +
				"emVStatus text, "
                + "emLoadEmpty text, "
                + "emScac text, "
				+ "FOREIGN KEY (application_id) REFERENCES application (id), " +
				"FOREIGN KEY (emLaborRate) REFERENCES labor_rate (labor_rate_id), " +
				"FOREIGN KEY (emCCMRepair) REFERENCES ccm_repair (ccm_repair_id));");
	}

	/**
	 * The version numbers only go into the warning; the drop runs for any pair.
	 */
	public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS estimate_header_saved");
		createTable(db);
	}
}
