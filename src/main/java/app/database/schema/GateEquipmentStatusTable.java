/*
 * Defines the gate_equipment_status lookup table, keyed by a text gate_status_id and holding a
 * display order, a description and two more status text columns; the static helpers create it, or
 * on upgrade drop it and create it again empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class GateEquipmentStatusTable {
	  
  /*
   * Columns
   */
  public static final String COLUMN_ID_CODE = "gate_status_id";
  public static final String COLUMN_ORDER_CODE = "display_order";
  public static final String COLUMN_DESCRIPTION = "description";
  public static final String COLUMN_CH = "ch_status";
  public static final String COLUMN_COLF = "co_rf_status";
  
  /*
  * Table name
  */
  public static final String DATABASE_TABLE = "gate_equipment_status";
  
  /*
   * Table query columns
   */
  public static String[] getColumns() {
    // Same order as the CREATE columns; a new array is built on each call.
    return new String[] { COLUMN_ID_CODE, COLUMN_ORDER_CODE, COLUMN_DESCRIPTION, COLUMN_CH, COLUMN_COLF };
  }

  // Database creation sql statement
  private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
    + "("
      + COLUMN_ID_CODE + " text primary key, "
      + COLUMN_ORDER_CODE + " integer, "
      + COLUMN_DESCRIPTION + " text, "
      + COLUMN_CH + " text, "
      + COLUMN_COLF + " text "
  + ");";
  
  public static void createTable(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
    		+ oldVersion + " to " + newVersion
        + ", which will destroy all old data");
    // Stored statuses are discarded; nothing is copied into the new table.
    database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    createTable(database);
  }   
}
