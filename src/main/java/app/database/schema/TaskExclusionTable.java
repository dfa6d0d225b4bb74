/*
 * Defines task_exclusion with a key of _id plus tariff_id. getColumns lists its columns in
 * declaration order, and the drop-and-rebuild upgrade path discards any stored rows.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class TaskExclusionTable {

	public static String[] getColumns() {
		return new String[] {
				"_id",
				"client_id",
				"vendor_id",
				"depot_id",
				"billTo_id",
				"tariff_id",
				"repair",
		};
	}

	public static void createTable(SQLiteDatabase database) {
		// client_id is text, while vendor_id, depot_id and billTo_id are integer. Because this
		// composite key is not an INTEGER PRIMARY KEY, SQLite still accepts NULL in its columns,
		// so a row with a null tariff_id is not rejected.
		database
				.execSQL("CREATE TABLE task_exclusion(" +
								"_id integer, " +
								"client_id text, " +
								"vendor_id integer, " +
								"depot_id integer, " +
								"billTo_id integer, " +
								"tariff_id integer, " +
								"repair integer, " +
								"PRIMARY KEY (_id,tariff_id));");
	}

  public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(DatabaseHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS task_exclusion");
    createTable(db);
  }

}
