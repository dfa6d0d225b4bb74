/*
 * Creates estimate_additional_equipment_saved, which has the same three columns as
 * estimate_additional_equipment but no getColumns projection.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EstimateAdditionalEquipmentSavedTable {

	public static void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE estimate_additional_equipment_saved(" +
				"_id integer primary key, " +
				"estimate_id integer, " +
				"auUnitNmbr text" +
				");");

	}
}
