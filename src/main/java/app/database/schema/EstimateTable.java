/*
 * Defines the estimate table through its column names, a projection array and its CREATE
 * statement, with static helpers to create the table or rebuild it when the schema version
 * changes. upgrade drops the table and creates it again empty, so all stored estimates are lost on
 * any upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class EstimateTable {

	  /*
	   * Columns
	   */
	  public static final String COLUMN_ID = "_id";
	  public static final String COLUMN_STATUS = "Status";
	  public static final String COLUMN_EQUIP_COUNT = "EquipCount";
	  public static final String COLUMN_UNIT_ID = "UnitID1";
	  public static final String COLUMN_ESTIMATE_NMBR = "EstimateNmbr";
	  public static final String COLUMN_DATE = "EstimateDate";
	  public static final String COLUMN_HOURS = "EstimateHours";
	  public static final String COLUMN_EQUIP_TYPE = "EstimateEquipType";

	  /*
	  * Table name
	  */
	  public static final String DATABASE_TABLE = "estimate";
		  
	  /**
	   * Returns a new array on each call, in the same order as the CREATE statement, so a cursor
	   * built from it can be read by index in that order.
	   */
	  public static String[] getColumns() {
		    return new String[] { COLUMN_ID, COLUMN_STATUS
		      , COLUMN_EQUIP_COUNT, COLUMN_UNIT_ID, COLUMN_ESTIMATE_NMBR, COLUMN_DATE, COLUMN_HOURS
		      , COLUMN_EQUIP_TYPE};
	  }

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
			    + "("
			      + COLUMN_ID + " integer primary key, "
			      + COLUMN_STATUS + " integer, "
			      + COLUMN_EQUIP_COUNT + " integer, "
			      + COLUMN_UNIT_ID + " text, "
			      + COLUMN_ESTIMATE_NMBR + " text, "
			      + COLUMN_DATE + " text, "
			      + COLUMN_HOURS + " text, "
			      + COLUMN_EQUIP_TYPE + " text "
			  + ");";
	  
	  public static void createTable(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    // The log tag is DatabaseHelper's class name; the two version numbers are used only in
	    // this message.
	    Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
	    		+ oldVersion + " to " + newVersion
	        + ", which will destroy all old data");
	    // IF EXISTS lets the drop succeed even when the table was never created.
	    database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	    createTable(database);
	  } 
	  
}
