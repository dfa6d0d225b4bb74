/*
 * Creates estimate_detail_saved, which has the same columns as estimate_detail but different keys.
 * _id has no primary key, so duplicate or null _id values are accepted, and estimate_id is NOT
 * NULL and references estimate_header_saved. dropAndRecreateTable logs the version change, then
 * drops the table and rebuilds it empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class EstimateDetailSavedTable {

	public static void createTable(SQLiteDatabase database)
	{
		// The foreign keys point to lookup tables such as repair, damage, retread_brand and
		// responsible_party. SQLite checks them only while foreign-key enforcement is on for the
		// connection. The referenced tables do not need to exist when this statement runs.
		database.execSQL("CREATE TABLE estimate_detail_saved(" +
				"_id integer, " +
				"estimate_id integer not null, " +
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
				"FOREIGN KEY (estimate_id) REFERENCES estimate_header_saved (_id), " +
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
		db.execSQL("DROP TABLE IF EXISTS estimate_detail_saved");
		createTable(db);
	}
}
