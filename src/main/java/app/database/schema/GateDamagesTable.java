/*
 * Defines the gate_damages table, one row per unit with its bill-to client, equipment size and
 * type, a damages text and a status; createTable builds it, and upgrade drops it and builds it
 * again with no rows carried over.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class GateDamagesTable {
	  
  /*
   * Columns
   */
  
  // ID Column
  public static final String COLUMN_ID = "_id";
  
  // Columns
  public static final String COLUMN_ID_CLIENT = "BillToClientID";
  public static final String COLUMN_UNIT_NUMBER = "unit_number";
  /**
   * Declared integer in the CREATE statement, while the type column beside it is text.
   */
  public static final String COLUMN_NSI_EQUIP_SIZE = "equip_type_nsi";
  public static final String COLUMN_NSI_EQUIP_TYPE = "type";
  public static final String COLUMN_DAMAGES = "damages";
  
  public static final String COLUMN_STATUS = "status";
  
  /*
  * Table name
  */
  public static final String DATABASE_TABLE = "gate_damages";
  
  /*
   * Table query columns
   */
  public static String[] getColumns() {
    // The inline type notes match the CREATE statement; BillToClientID is the only column declared
    // not null, so an insert without it fails.
    return new String[] { COLUMN_ID // INTEGER
      , COLUMN_ID_CLIENT // TEXT
      , COLUMN_UNIT_NUMBER // TEXT
      , COLUMN_NSI_EQUIP_SIZE // INTEGER
      , COLUMN_NSI_EQUIP_TYPE // TEXT
      , COLUMN_DAMAGES // TEXT
      , COLUMN_STATUS //TEXT
    };
  }

  // Database creation sql statement
  private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
    + "("
      + COLUMN_ID + " integer primary key, "
      + COLUMN_ID_CLIENT + " text not null, "
      + COLUMN_UNIT_NUMBER + " text, "
      + COLUMN_NSI_EQUIP_SIZE + " integer, "
      + COLUMN_NSI_EQUIP_TYPE + " text, "
      + COLUMN_DAMAGES + " text, "
      + COLUMN_STATUS + " text"
  + ");";
  
  public static void createTable(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
    		+ oldVersion + " to " + newVersion
        + ", which will destroy all old data");
    // IF EXISTS lets the drop succeed when the table is absent; the version numbers serve only the
    // log line.
    database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    createTable(database);
  }   
}
