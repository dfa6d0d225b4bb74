/*
 * Describes the equipment_prefix table, whose rows point to application through application_id.
 * getColumns returns the names in the order that createTable declares them.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EquipmentPrefixTable {

  public static String[] getColumns()
  {
    return new String[] {
        "_id",
        "application_id",
        "description"
    };
  }

  public static void createTable(SQLiteDatabase database)
  {
    // The table-level PRIMARY KEY on the integer _id column still makes _id an alias for SQLite's
    // rowid.
    database
        .execSQL("CREATE TABLE equipment_prefix(" +
                 "_id integer, " +
                 "application_id integer, " +
                 "description text, " +
                 "FOREIGN KEY (application_id) REFERENCES application (id), " +
                 "PRIMARY KEY (_id));");
  }

}
