/*
 * Describes equipment_status and gives it a drop-and-rebuild upgrade path: dropAndRecreateTable
 * logs the change, drops the table and calls createTable, which leaves it empty. getColumns lists
 * the seven columns in table order. No column is declared NOT NULL.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class EquipmentStatusTable {

  public static  String[] getColumns() {
    return new String[] {
      "_id",
      "unit_id",
      "user_id",
      "status",
      "status_time",
      "equip_type",
      "authorized",
    };
  }

  public static void createTable(SQLiteDatabase database) {
    database
        .execSQL("CREATE TABLE equipment_status(" +
                 "_id integer primary key, " +
                 "unit_id integer, " +
                 "user_id integer, " +
                 "status text, " +
                 "status_time text, " +
                 "equip_type integer, " +
                 "authorized integer );");
 }

  public static void dropAndRecreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The log tag is DatabaseHelper's class name rather than this class's name, so these messages
    // appear under that tag.
    Log.w(DatabaseHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS equipment_status");
    createTable(db);
  }

}
