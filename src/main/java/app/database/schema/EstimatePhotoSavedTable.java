/*
 * Creates estimate_photo_saved with no key, so the same estimate_id and local_name pair can be
 * stored more than once.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EstimatePhotoSavedTable {

	public static void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE estimate_photo_saved(" +
				"estimate_id integer, " +
				"local_name text, " +
				"ticket text);");
	}
}
