/*
 * Defines tariff_latest_version, keyed by the combination of tariff, client, vendor, depot and
 * bill-to ids. dropAndRecreateTable logs the version change, drops the table and rebuilds it
 * empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class TariffLatestVersionTable {

	public static String[] getColumns()
	{
		// This projection puts tariff_version second although the table declares it last, so
		// cursor positions follow this array and not the CREATE TABLE order.
		return new String[]  {
				"tariff_id",
				"tariff_version",
				"client_id",
				"vendor_id",
				"depot_id",
				"bill_to_id",
		};
	}

	public static void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE tariff_latest_version(" +
				"tariff_id integer, " +
				"client_id integer, " +
				"vendor_id integer, " +
				"depot_id integer, " +
				"bill_to_id integer, " +
				"tariff_version integer, " +
				" PRIMARY KEY (tariff_id,client_id, vendor_id, depot_id, bill_to_id));");
	}

	public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS tariff_latest_version");
		createTable(db);
	}
}
