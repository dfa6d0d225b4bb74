/*
 * Defines estimate_detail, whose rows carry an estimate_id, repair code, dimension, tire, location
 * and responsibility fields. Those fields reference the repair, damage, units_of_measure, brand,
 * repair_location and responsible_party tables. getColumns returns the projection in CREATE TABLE
 * order. dropAndRecreateTable logs, drops and rebuilds the table empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class EstimateDetailTable {

	public static String[] getColumns()
	{
		// Keep this list in step with createTable: a column added to the table but not here is
		// left out of any query that uses this projection.
		return new String[] {
				"_id",
				"estimate_id",
				"edRepairCode",
				"edRepairWhyMade",
				"edISODimension",
				"edISODimensionType",
				"edDOTNumbrOn",
				"edDOTNumbrOff",
				"edRBrandOn",
				"edRBrandOff",
				"edCBrandOn",
				"edCBrandOff",
				"edTireDepth",
				"location_id",
				"location_end_id",
				"edISOResponsibilityCode",
				"edRepairQty",
				"edBidHours",
				"edBidMaterialCost",
				"require_pre_photo",
				"require_post_photo",
				"is_dot",
				"line_mechanic"
		};
	}

	public static void createTable(SQLiteDatabase database) {
		// Unlike in estimate_detail_saved, _id here is an INTEGER PRIMARY KEY, so SQLite assigns
		// it when an insert leaves it null. estimate_id has no NOT NULL and no foreign key.
		database
				.execSQL("CREATE TABLE estimate_detail(" +
								"_id integer primary key, " +
								"estimate_id integer, " +
								"edRepairCode integer, " +
								"edRepairWhyMade text, " +
								"edISODimension text, " +
								"edISODimensionType text, " +
								"edDOTNumbrOn text, " +
								"edDOTNumbrOff text, " +
								"edRBrandOn text, " +
								"edRBrandOff text, " +
								"edCBrandOn text, " +
								"edCBrandOff text, " +
								"edTireDepth integer, " +
								"location_id integer, " +
								"location_end_id integer, " +
								"edISOResponsibilityCode text, " +
								"edRepairQty integer, " +
								"edBidHours text, " +
								"edBidMaterialCost text, " +
								"require_pre_photo integer, " +
								"require_post_photo integer, " +
								"is_dot integer, " +
								"line_mechanic text, "+
								"FOREIGN KEY (edRepairCode) REFERENCES repair (repair_id), " +
								"FOREIGN KEY (edRepairWhyMade) REFERENCES damage (damage_id), " +
								"FOREIGN KEY (edISODimensionType) REFERENCES units_of_measure (unit_id), " +
								"FOREIGN KEY (edRBrandOn) REFERENCES retread_brand (description), " +
								"FOREIGN KEY (edRBrandOff) REFERENCES retread_brand (description), " +
								"FOREIGN KEY (edCBrandOn) REFERENCES casing_brand (description), " +
								"FOREIGN KEY (edCBrandOff) REFERENCES casing_brand (description), " +
								"FOREIGN KEY (location_id) REFERENCES repair_location (_id), " +
								"FOREIGN KEY (location_end_id) REFERENCES repair_location (_id), " +
								"FOREIGN KEY (edISOResponsibilityCode) REFERENCES responsible_party (rp_id));");

	}

	public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS lets the drop succeed on a database that lacks the table, so the rebuild works
		// from any earlier version.
		db.execSQL("DROP TABLE IF EXISTS estimate_detail");
		createTable(db);
	}
}
