/*
 * Creates task_location_dflt_qty, which holds one quantity for each location_id text key.
 * getColumns returns its two column names.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class TaskLocationDefaultQtyTable {

	public static String[] getColumns()
	{
		return new String[] {
				"location_id",
				"quantity"
		};
	}

	public static void createTable(SQLiteDatabase database) {
		database
				.execSQL("CREATE TABLE task_location_dflt_qty(" +
								"location_id text primary key, " +
								"quantity integer );");
	}
}
