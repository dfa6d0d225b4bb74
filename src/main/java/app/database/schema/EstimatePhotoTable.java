/*
 * Creates estimate_photo with three nullable columns and no primary key or uniqueness rule.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EstimatePhotoTable {

	public static void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE estimate_photo(" +
				"estimate_id integer, " +
				"local_name text, " +
				"ticket text);");
	}
}
