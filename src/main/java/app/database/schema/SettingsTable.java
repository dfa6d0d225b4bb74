/*
 * Creates the settings table with server, port and path columns and no key. getColumns returns
 * those names in table order.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class SettingsTable {

	public static String[] getColumns()
	{
		return new String[] {
				"server",
				"port",
				"path"
		};
	}

	public static void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE settings(server text, port integer, path text );");
	}
}
