/*
 * Defines the user_locations table and gives its callers three static steps: getColumns supplies
 * the column names as a query projection, createTable issues the CREATE TABLE statement, and
 * dropAndRecreateTable handles an upgrade. The upgrade logs a warning, drops the table and calls
 * createTable, so the table comes back empty. The class is abstract and has only static members,
 * so it is used without an instance.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class DatabaseHelper {

	/**
	 * Builds a new array on each call. Its names are in the same order as the columns declared in
	 * createTable, so a cursor queried with this projection returns the columns in table order. A
	 * column added to the table must also be added here, or queries that use this array will not
	 * return it.
	 */
	public static  String[] getColumns() {
		return new String[] {
				"_id",
				"ClientID",
				"UserCompanyName",
				"FacilityID",
				"FacilityName",
				"LocationID",
				"LocationName",
				"BillToClientID",
				"BillToClientName",
				"UserID",
				"UserName",
				"TariffID",
				"AllowISChassis",
				"AllowISDryBox",
				"AllowISReefer",
				"AllowISGenset",
				"AllowOHChassis",
				"AllowOHDryBox",
				"AllowOHReefer",
				"AllowOHGenset",
				"HHShowLaborRate",
				"HHShowDVIR",
				"HHShowTireData",
				"HHShowVesselVoyage",
				"HHShowFMCSAAuth",
				"AllowGate",
				"AllowMonitoring",
				"AllowISTank",
				"AllowOHTank",
				"AllowRGServices",
				"AllowChassisInspection",
				"AllowDryBoxInspection",
				"InspectionTariffID",
				"AllowGateDamages",
				"AllowPower",
				"PhotosRequired",
				"VStatus",
				"btcHHAuditRequired",
				"dptMaxFuel",
				"dptAllowISTrailer",
				"isManager",
                "LoadedEmptyRequiredByEquipmentType",
				"EstimateCompleteButtonAvailable"
		};
	}

	/**
	 * Every column from ClientID through VStatus is NOT NULL with no default, so an insert that
	 * leaves any of them out fails. Only the last six columns have defaults, 0 or the text '0',
	 * and may be omitted. _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert
	 * leaves it out. Without IF NOT EXISTS, running this on a database that already has
	 * user_locations throws.
	 */
	public static void createTable(SQLiteDatabase database) {
		database
				.execSQL("CREATE TABLE user_locations(" +
								"_id integer primary key, " +
								"ClientID text not null, " +
								"UserCompanyName text not null, " +
								"FacilityID text not null, " +
								"FacilityName text not null, " +
								"LocationID text not null, " +
								"LocationName text not null, "+
								"BillToClientID text not null, "+
								"BillToClientName text not null, " +
								"UserID text not null, " +
								"UserName text not null, "+
								"TariffID integer not null, "+
								"AllowISChassis text not null, "+
								"AllowISDryBox text not null, " +
								"AllowISReefer text not null, "+
								"AllowISGenset text not null, "+
								"AllowOHChassis text not null, "+
								"AllowOHDryBox text not null, "+
								"AllowOHReefer text not null, "+
								"AllowOHGenset text not null, " +
								"HHShowLaborRate text not null, " +
								"HHShowDVIR text not null, "+
								"HHShowTireData text not null, "+
								"HHShowVesselVoyage text not null, "+
								"HHShowFMCSAAuth text not null, "+
								"AllowGate text not null, " +
								"AllowMonitoring text not null, " +
								"AllowISTank text not null, " +
								"AllowOHTank text not null, " +
								"AllowRGServices text not null, " +
								"AllowChassisInspection text not null, " +
								"AllowDryBoxInspection text not null, " +
								"InspectionTariffID integer not null, " +
								"AllowGateDamages text not null, " +
								"AllowPower text not null, " +
								"PhotosRequired text not null, " +
								"VStatus text not null, " +
								"btcHHAuditRequired integer default 0, " +
								"dptMaxFuel integer default 0, " +
								"dptAllowISTrailer integer default 0, " +
								"isManager integer default 0, " +
                "LoadedEmptyRequiredByEquipmentType text default '0', " +
								"EstimateCompleteButtonAvailable integer default 0 );");
	}

	/**
	 * oldVersion and newVersion only feed the log message. The drop and rebuild run for any pair,
	 * so 3 to 4 and 4 to 3 both end with an empty table.
	 */
	public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing on a database that never had the table, and the
		// following createTable then runs against no existing table.
		db.execSQL("DROP TABLE IF EXISTS user_locations");
		createTable(db);
	}
}
