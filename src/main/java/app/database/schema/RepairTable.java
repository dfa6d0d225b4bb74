/*
 * Defines the repair table, keyed by repair_id together with tariff_id, so the same repair_id can
 * appear under several tariffs. getColumns returns the names in declaration order.
 * dropAndRecreateTable logs, drops and rebuilds the table empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class RepairTable {

	public static String[] getColumns()
	{
		return new String[] {
				"repair_id",
				"tariff_id",
				"category_id",
				"description",
				"included_tasks_string",
				"excluded_tasks_string",
				"parts_string",
				"damages_string",
				"calculation",
				"max_task_qty",
				"mult_units_allowed",
				"location_code",
				"hours",
				"multi_location",
				"max_size",
				"bid_task",
				"require_pre_photo",
				"require_post_photo",
				"is_dot"
		};
	}

	public static void createTable(SQLiteDatabase database) {
		// boolean and string are not SQLite storage classes, and both get numeric affinity, so a
		// value such as '10' written to max_size is stored as the integer 10. The pre-photo,
		// post-photo and is_dot columns default to 0 when an insert omits them.
		database
				.execSQL("CREATE TABLE repair(" +
						"repair_id integer, " +
						"tariff_id integer, " +
						"category_id integer, " +
						"description text, " +
						"included_tasks_string text, " +
						"excluded_tasks_string text, " +
						"parts_string text, " +
						"damages_string text, " +
						"calculation integer, " +
						"max_task_qty integer, " +
						"mult_units_allowed boolean, " +
						"location_code text, " +
						"hours text, " +
						"multi_location boolean, " +
						"max_size string, " +
						"bid_task boolean, " +
						"require_pre_photo integer default 0, " +
						"require_post_photo integer default 0, " +
						"is_dot integer default 0, " +
						"FOREIGN KEY (category_id) REFERENCES category (category_id), " +
						"FOREIGN KEY (location_code) REFERENCES repair_location (location_code), " +
						"PRIMARY KEY (repair_id,tariff_id));");
	}

	public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS repair");
		createTable(db);
	}
}
