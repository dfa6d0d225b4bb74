/*
 * Creates retread_brand, whose description text is the primary key, so each brand name can be
 * stored only once.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class RetreadBrandTable {

	public static String[] getColumns()
	{
		return new String[] {
				"description"
		};
	}

	public static void createTable(SQLiteDatabase database) {
		database
				.execSQL("CREATE TABLE retread_brand(" +
								"description text primary key );");
	}
}
