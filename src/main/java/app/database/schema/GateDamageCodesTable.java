/*
 * Defines the gate_damage_codes lookup table, keyed by a text gate_damage_id and holding a display
 * order, a description and an NSI type; createTable builds it, and upgrade drops it and builds it
 * again.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class GateDamageCodesTable {
	  
  /*
   * Columns
   */
  public static final String COLUMN_ID_CODE = "gate_damage_id";
  public static final String COLUMN_ORDER_CODE = "display_order";
  public static final String COLUMN_DESCRIPTION = "description";
  public static final String COLUMN_NSI_TYPE = "nsi_type";
  
  /*
  * Table name
  */
  public static final String DATABASE_TABLE = "gate_damage_codes";
  
  /*
   * Table query columns
   */
  public static String[] getColumns() {
    // Same order as the CREATE columns; a new array is built on each call.
    return new String[] { COLUMN_ID_CODE, COLUMN_ORDER_CODE, COLUMN_DESCRIPTION, COLUMN_NSI_TYPE };
  }

  // Database creation sql statement
  private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
    + "("
      + COLUMN_ID_CODE + " text primary key, "
      + COLUMN_ORDER_CODE + " integer, "
      + COLUMN_DESCRIPTION + " text, "
      + COLUMN_NSI_TYPE + " text "
  + ");";
  
  public static void createTable(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
    		+ oldVersion + " to " + newVersion
        + ", which will destroy all old data");
    // No rows carry over, and the version numbers appear only in the warning above.
    database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    createTable(database);
  }   
}
