/*
 * Defines estimate_header, whose rows hold client, vendor, depot, equipment, facility and status
 * fields and reference application, labor_rate and ccm_repair. getColumns returns the names in
 * declaration order for use as a query projection. createTable builds the table, and
 * dropAndRecreateTable logs, drops and rebuilds it, which deletes every stored header.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class EstimateHeaderTable {

	public static String[] getColumns() {
		// emLoadEmpty and emScac follow emVStatus both here and in createTable, so cursor column
		// positions match the declaration order.
		return new String[] {
				"_id",
				"emClientID",
				"emClientName",
				"emVendorID",
				"emVendorName",
				"emDepotID",
				"emDepotName",
				"emVendorRefNmbr",
				"emRevisionNmbr",
				"emLastRevision",
				"emIssuedByID",
				"emEstimateDate",
				"application_id",
				"emEquip1ID",
				"emEquipInDate",
				"emEquipInEIR",
				"emRelatedEquipID",
				"emMemo",
				"emFMCSAAuthorizationNmbr",
				"emGensetHrs",
				"emVessel",
				"emVoyage",
				"emLessorID",
				"emWorkCompleted",
				"emOffHire",
				"emDVIR",
				"emLaborRate",
				"emMechanicID",
				"emFacilityID",
				"emFacilityName",
				"emDMSFacilityID",
				"emBillToClientID",
				"emBillToClientName",
				"emSubmissionType",
				"emClientUUID",
				"emWorkCompletedDate",
				"emHoldEstimate",
				"emClientSerialNumber",
				"emCCMRepair",
				"emBuyDecision",
				"emGrade",
				"emEstStatus",
				"emPowerTypeID",
				"emMskMode",
				"emMskManufacturer",
				"emPartsInventoryLoctn",
				"emVStatus",
                "emLoadEmpty",
                "emScac"
		};
	}

	public static void createTable(SQLiteDatabase database) {
		// Every column is nullable and only _id is a key. _id is an INTEGER PRIMARY KEY, so an
		// insert without it gets the next rowid: for example, 6 when the largest _id is 5.
		// emClientID and emGensetHrs have text affinity here but integer affinity in
		// estimate_header_saved, so a numeric string copied into that table is stored as an
		// integer.
		database.execSQL("CREATE TABLE estimate_header(" +
				"_id integer primary key, " +
				"emClientID text, " +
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
				"emGensetHrs text, " +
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

	public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the upgrade from failing when estimate_header is absent.
		db.execSQL("DROP TABLE IF EXISTS estimate_header");
		createTable(db);
	}
}
