/*
 * Describes variance_code, keyed by an integer _id. alarm_code_required is declared boolean, which
 * SQLite stores with numeric affinity. getColumns lists the three columns in order.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class VarianceCodeTable {

  public static String[] getColumns()
  {
    return new String[] {
        "_id",
        "description",
        "alarm_code_required"
    };
  }

  public static void createTable(SQLiteDatabase database)
  {
    database
        .execSQL("CREATE TABLE variance_code(" +
                 "_id integer primary key, " +
                 "description text, " +
                 "alarm_code_required boolean);");
  }
}
