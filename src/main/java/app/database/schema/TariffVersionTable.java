/*
 * Creates tariff_version, keyed by _id together with the client, vendor, depot and bill-to ids, so
 * one _id can appear once for each combination. dropAndRecreateTable logs the version change,
 * drops the table and rebuilds it empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class TariffVersionTable {

	public static void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE tariff_version(" +
				"_id integer, " +
				"client_id integer, " +
				"vendor_id integer, " +
				"depot_id integer, " +
				"bill_to_id integer, " +
				"tariff_version integer, " +
				" PRIMARY KEY (_id,client_id,vendor_id,depot_id,bill_to_id));");
	}

	public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS tariff_version");
		createTable(db);
	}
}
