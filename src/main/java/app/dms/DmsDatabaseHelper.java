/*
 * Opens the local SQLite database and builds or migrates its schema through SQLiteOpenHelper. On a
 * fresh install the framework calls onCreate, which asks each schema class to create its table at
 * the current layout. On a file whose stored version is below DB_VERSION, it calls onUpgrade,
 * which runs each block whose threshold is above the stored version, in ascending order, so one
 * call can apply many steps. Every block passes the unchanged oldVersion and newVersion to the
 * schema classes, which decide what to alter.
 */
package app.dms;

import app.database.schema.ApplicationTable;
import app.database.schema.BookingInfoTable;
import app.database.schema.CasingBrandTable;
import app.database.schema.CategoryTable;
import app.database.schema.CcmRepairTable;
import app.database.schema.CcmRepairDefaultTable;
import app.database.schema.DamageTable;
import app.database.schema.EndRepairLocationTable;
import app.database.schema.EquipSizeTable;
import app.database.schema.EquipmentPrefixTable;
import app.database.schema.EquipmentStatusTable;
import app.database.schema.EstimateAdditionalEquipmentSavedTable;
import app.database.schema.EstimateAdditionalEquipmentTable;
import app.database.schema.EstimateDetailSavedTable;
import app.database.schema.EstimateDetailTable;
import app.database.schema.EstimateHeaderSavedTable;
import app.database.schema.EstimateHeaderTable;
import app.database.schema.EstimatePartSavedTable;
import app.database.schema.EstimatePartTable;
import app.database.schema.EstimatePhotoSavedTable;
import app.database.schema.EstimatePhotoTable;
import app.database.schema.EstimateTable;
import app.database.schema.GateDamageCodesTable;
import app.database.schema.GateDamagesTable;
import app.database.schema.GateEquipmentStatusTable;
import app.database.schema.GateLocationCodesTable;
import app.database.schema.GateNameTable;
import app.database.schema.GateSettingsTable;
import app.database.schema.IanaInfoTable;
import app.database.schema.IngateTable;
import app.database.schema.IngateUsageTable;
import app.database.schema.IngateV2Table;
import app.database.schema.InfoTable;
import app.database.schema.InspectionDetailTable;
import app.database.schema.InspectionHeaderTable;
import app.database.schema.InterchangeTable;
import app.database.schema.LaborRateTable;
import app.database.schema.MaerskManufacturerTable;
import app.database.schema.MaerskModeTable;
import app.database.schema.MechanicTable;
import app.database.schema.MessageTable;
import app.database.schema.MiscMonitoringChargesTable;
import app.database.schema.MonitorReadingSummaryTable;
import app.database.schema.MonitorTable;
import app.database.schema.MonitorUnitReadingsTable;
import app.database.schema.OutgateTable;
import app.database.schema.PartByClientTable;
import app.database.schema.PartByTariffClientTable;
import app.database.schema.PartExclusionTable;
import app.database.schema.PartTable;
import app.database.schema.PowerTypesTable;
import app.database.schema.PrintersTable;
import app.database.schema.ProductionHoursTable;
import app.database.schema.ReeferMonitorTable;
import app.database.schema.RepairByTariffClientTable;
import app.database.schema.RepairLocationTable;
import app.database.schema.RepairPartTable;
import app.database.schema.RepairTable;
import app.database.schema.ResponsiblePartyTable;
import app.database.schema.RetreadBrandTable;
import app.database.schema.RgServicesCategoriesTable;
import app.database.schema.RgServicesFieldsTable;
import app.database.schema.RgServicesTable;
import app.database.schema.SettingsTable;
import app.database.schema.TariffLatestVersionTable;
import app.database.schema.TariffVersionTable;
import app.database.schema.TaskExclusionTable;
import app.database.schema.TaskLocationDefaultQtyTable;
import app.database.schema.UnitsOfMeasureTable;
import app.database.schema.DatabaseHelper;
import app.database.schema.VarianceCodeTable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DmsDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name of the database in the app's database directory; changing it makes the helper open
	 * a new empty file and leaves the old one in place.
	 */
	private final static String DB_NAME = "dms.db";
	/**
	 * The framework compares this with the version stored in the file, then calls onUpgrade with
	 * the stored value as oldVersion. A new migration block should test against the new value:
	 * raising this to 76 with a block guarded by oldVersion < 76 runs that block for every install
	 * at 75 or below. Lowering it triggers onDowngrade, whose SQLiteOpenHelper default throws.
	 */
	private final static int DB_VERSION = 75;

	/**
	 * The null argument selects the default cursor factory. The file is not opened or migrated
	 * until getReadableDatabase or getWritableDatabase is first called on this helper.
	 */
	public DmsDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Static, so callers can read the schema version without creating a helper or opening the
	 * file.
	 */
	public static int getVersion(){
		return DB_VERSION;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		DatabaseHelper.createTable(db);
		InfoTable.createTable(db);
		ApplicationTable.create(db);
		ResponsiblePartyTable.createTable(db);
		CategoryTable.create(db);
		RepairTable.createTable(db);
		DamageTable.create(db);
		PartTable.create(db);
		RepairLocationTable.create(db);
		EquipmentPrefixTable.createTable(db);
		CasingBrandTable.create(db);
		RetreadBrandTable.createTable(db);
		EquipSizeTable.createTable(db);
		RepairPartTable.createTable(db);
		EstimateAdditionalEquipmentSavedTable.createTable(db);
		EstimateDetailSavedTable.createTable(db);
		EstimateHeaderSavedTable.createTable(db);
		EstimatePartSavedTable.createTable(db);
		EstimatePhotoSavedTable.createTable(db);
		EstimateAdditionalEquipmentTable.createTable(db);
		EstimateDetailTable.createTable(db);
		EstimateHeaderTable.createTable(db);
		EstimatePartTable.createTable(db);
		EstimatePhotoTable.createTable(db);
		EstimateTable.createTable(db);
		MechanicTable.createTable(db);
		TariffVersionTable.createTable(db);
		MessageTable.createTable(db);
		CcmRepairTable.create(db);
		LaborRateTable.createTable(db);
		// This is the only call here named to seed rows as well as create the table.
		UnitsOfMeasureTable.createAndSeedTable(db);
		EndRepairLocationTable.create(db);
		SettingsTable.createTable(db);
		PrintersTable.create(db);
		IngateTable.createTable(db);
		InterchangeTable.createTable(db);
		BookingInfoTable.create(db);
		OutgateTable.createTable(db);
		IanaInfoTable.createTable(db);
		ReeferMonitorTable.create(db);
		MonitorTable.createTable(db);
		ProductionHoursTable.create(db);
		TaskLocationDefaultQtyTable.createTable(db);
		MiscMonitoringChargesTable.createTable(db);
		VarianceCodeTable.createTable(db);
		MonitorReadingSummaryTable.createTable(db);
		MonitorUnitReadingsTable.createTable(db);
		RgServicesTable.create(db);
		InspectionHeaderTable.createTable(db);
		InspectionDetailTable.createTable(db);
		GateDamagesTable.createTable(db);
		RgServicesCategoriesTable.create(db);
		RgServicesFieldsTable.create(db);
		IngateUsageTable.createTable(db);
		PowerTypesTable.create(db);
		MaerskModeTable.createTable(db);
		MaerskManufacturerTable.createTable(db);
		IngateV2Table.createTable(db);
		GateEquipmentStatusTable.createTable(db);
		GateLocationCodesTable.createTable(db);
		GateDamageCodesTable.createTable(db);
		GateNameTable.createTable(db);
		EquipmentStatusTable.createTable(db);
		TaskExclusionTable.createTable(db);
		PartExclusionTable.create(db);
		GateSettingsTable.createTable(db);
		CcmRepairDefaultTable.create(db);
		RepairByTariffClientTable.create(db);
		PartByTariffClientTable.create(db);
		PartByClientTable.create(db);
		TariffLatestVersionTable.createTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 21) {
            MonitorTable.onUpgrade(db, oldVersion, newVersion);
        }

		if (oldVersion < 22) {
			//MonitorUnitReadingsTable
			MonitorUnitReadingsTable.onUpgrade(db, oldVersion, newVersion);
			// RgServicesTable.upgrade also appears in the blocks for 27 and 35, so an install
			// below 22 calls it three times with identical arguments. Any difference between those
			// steps has to come from checks inside the method on oldVersion.
			RgServicesTable.upgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 24) {
			InspectionHeaderTable.onUpgrade(db, oldVersion, newVersion);
			InspectionDetailTable.onUpgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 26) {
			GateDamagesTable.upgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 27) {
			RgServicesTable.upgrade(db, oldVersion, newVersion);
			RgServicesCategoriesTable.upgrade(db, oldVersion, newVersion);
			RgServicesFieldsTable.upgrade(db, oldVersion, newVersion);
		}
		
		if (oldVersion < 28) {
			IngateUsageTable.onUpgrade(db, oldVersion, newVersion);
			// EstimateTable.upgrade is called again in the block for 63, so an install below 28
			// reaches it twice.
			EstimateTable.upgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 29) {
			PowerTypesTable.upgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 31) {
			// GateDamagesTable.upgrade also runs in the block for 26; a stored version of 25 gets
			// both calls, while 30 gets only this one.
			GateDamagesTable.upgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 33) {
			InfoTable.onUpgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 34) {
			CcmRepairTable.upgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 35) {
			MaerskModeTable.onUpgrade(db, oldVersion, newVersion);
			MaerskManufacturerTable.onUpgrade(db, oldVersion, newVersion);
			RgServicesTable.upgrade(db, oldVersion, newVersion);
			MechanicTable.onUpgrade(db, oldVersion, newVersion);
			// IngateV2Table.onUpgrade is called again in the block for 37, so an install below 35
			// runs it twice with the same arguments.
			IngateV2Table.onUpgrade(db, oldVersion, newVersion);
			GateEquipmentStatusTable.upgrade(db, oldVersion, newVersion);
			GateLocationCodesTable.onUpgrade(db, oldVersion, newVersion);
			GateDamageCodesTable.upgrade(db, oldVersion, newVersion);
		}

		if(oldVersion < 37) {
			IngateV2Table.onUpgrade(db, oldVersion, newVersion);
			// OutgateTable.onUpgrade runs again in the block for 41; an install at 38 through 40
			// gets only that later call.
			OutgateTable.onUpgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 38) {
			// The blocks from here on call methods named dropAndRecreateTable. Within a block,
			// tables are processed in the order listed.
			DatabaseHelper.dropAndRecreateTable(db, oldVersion, newVersion);
			EstimateHeaderTable.dropAndRecreateTable(db, oldVersion, newVersion);
			EstimateHeaderSavedTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 39){
			CcmRepairTable.upgrade(db, oldVersion, newVersion);
		}
		
		if (oldVersion < 40) {
			GateNameTable.onUpgrade(db, oldVersion, newVersion);
		}
		
		if (oldVersion < 41) {
			
			OutgateTable.onUpgrade(db, oldVersion, newVersion);
		}
		
		// The comparison is strict: an install already at 44 skips this block, and one at 43 runs
		// it.
		if (oldVersion < 44) {
			EquipmentStatusTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 45) {
			RepairTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 46) {
			EstimateDetailTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 48) {
			PartExclusionTable.upgrade(db, oldVersion, newVersion);
			// The same pair of calls, in reverse order, runs again in the block for 60, so an
			// install below 48 reaches both tables twice.
			TaskExclusionTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 50) {
			DatabaseHelper.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 51) {
			EstimateDetailSavedTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}

		if(oldVersion < 52) {
			MonitorUnitReadingsTable.onUpgrade(db, oldVersion, newVersion);
		}

        if(oldVersion < 53) {
            MonitorTable.onUpgrade(db, oldVersion, newVersion);
        }

		if (oldVersion < 54) {
			DatabaseHelper.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 55) {
			RepairTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if (oldVersion < 56) {
			MonitorTable.onUpgrade(db, oldVersion, newVersion);
		}
		
		if (oldVersion < 57) {
			GateSettingsTable.onUpgrade(db, oldVersion, newVersion);
		}

		if(oldVersion < 58) {
			CcmRepairDefaultTable.upgrade(db, oldVersion, newVersion);
		}

		if (oldVersion < 59) {
			GateSettingsTable.onUpgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 60) {
			TaskExclusionTable.dropAndRecreateTable(db, oldVersion, newVersion);
			PartExclusionTable.upgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 61) {
			EstimateDetailTable.dropAndRecreateTable(db, oldVersion, newVersion);
			// EstimateDetailTable and EstimateDetailSavedTable also appear in earlier blocks (46
			// and 51). An install below 46 calls EstimateDetailTable.dropAndRecreateTable twice.
			EstimateDetailSavedTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 62) {
			DatabaseHelper.dropAndRecreateTable(db, oldVersion, newVersion);
			ApplicationTable.upgrade(db, oldVersion, newVersion);
		}

		if(oldVersion < 63) {
			EstimateTable.upgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 64) {
			EstimateHeaderTable.dropAndRecreateTable(db,oldVersion, newVersion);
			// EstimateHeaderTable and EstimateHeaderSavedTable are handled together in the blocks
			// for 38, 64 and 67. An install at 64 gets only the block for 67; one below 38 gets
			// all three.
			EstimateHeaderSavedTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 65){
			// This is the only migration step for IngateTable, so an install at 65 or later never
			// reaches it.
			IngateTable.onUpgrade(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 66) {
			DatabaseHelper.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		if(oldVersion < 67) {
			EstimateHeaderTable.dropAndRecreateTable(db,oldVersion, newVersion);
			EstimateHeaderSavedTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		if (oldVersion < 68) {
			MaerskModeTable.onUpgrade(db, oldVersion, newVersion);
		}

		// BookingInfoTable.upgrade runs here and again in the block for 71. A stored version of 69
		// gets both calls, while 70 gets only the second.
		if(oldVersion < 70) {
			BookingInfoTable.upgrade(db, oldVersion, newVersion);
		}
		if(oldVersion < 71) {
			BookingInfoTable.upgrade(db, oldVersion, newVersion);
		}
		if (oldVersion < 72) {
			// InspectionHeaderTable.onUpgrade also runs in the block for 24, so an install below
			// 24 reaches it twice.
			InspectionHeaderTable.onUpgrade(db, oldVersion, newVersion);
		}

		if (oldVersion < 74) {
			TariffVersionTable.dropAndRecreateTable(db, oldVersion, newVersion); // FORCE DELETE TARIFF VERSIONS
			// These three by-tariff-client tables receive the same oldVersion and newVersion as
			// the tariff version tables around them. Any per-version behaviour depends on how each
			// table's upgrade method reads those arguments.
			RepairByTariffClientTable.upgrade(db, oldVersion, newVersion);
			PartByTariffClientTable.upgrade(db, oldVersion, newVersion);
			PartByClientTable.upgrade(db, oldVersion, newVersion);
			TariffLatestVersionTable.dropAndRecreateTable(db, oldVersion, newVersion);
		}

		if (oldVersion < 75) {
			// DatabaseHelper has the same call in several earlier blocks and again at the end.
			// An install older than 38 runs it seven times in one upgrade.
			DatabaseHelper.dropAndRecreateTable(db, oldVersion, newVersion);
		}
		
		
		// These three calls run on every upgrade, whatever oldVersion is, so they repeat work the
		// blocks above already did. An upgrade from 73 calls dropAndRecreateTable twice on each of
		// the tariff tables and twice on DatabaseHelper. Whatever these calls do to stored
		// rows happens on every version increase, not once.
		TariffVersionTable.dropAndRecreateTable(db, oldVersion, newVersion);
		// These calls sit outside any version test, so they run on every upgrade with the same
		// oldVersion and newVersion that the guarded blocks received.
		TariffLatestVersionTable.dropAndRecreateTable(db, oldVersion, newVersion);
		DatabaseHelper.dropAndRecreateTable(db, oldVersion, newVersion);
	}
}
