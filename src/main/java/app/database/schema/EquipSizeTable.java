/*
 * Describes the equipsize lookup table keyed by sizetype, with getColumns returning its three
 * column names in declaration order.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EquipSizeTable {

	public static String[] getColumns()
	{
		return new String[] {
				"sizetype",
				"equiptype",
				"description"
		};
	}

	public static void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE equipsize(sizetype text primary key, equiptype text, description text); ");
	}
}
