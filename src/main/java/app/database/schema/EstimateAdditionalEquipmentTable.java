/*
 * Describes estimate_additional_equipment, where each row pairs an auUnitNmbr string with an
 * estimate_id. getColumns returns the names in the order createTable declares them.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EstimateAdditionalEquipmentTable {

	public static String[] getColumns()
	{
		return new String[] {
				"_id",
				"estimate_id",
				"auUnitNmbr"
		};
	}

	public static void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE estimate_additional_equipment(" +
				"_id integer primary key, " +
				"estimate_id integer, " +
				"auUnitNmbr text" +
				");");

	}
}
