/*
 * Describes estimate_part, whose rows attach a part code and a quantity to an estimate_detail row.
 * getColumns lists the names in declaration order.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EstimatePartTable {

  public static String[] getColumns()
  {
    return new String[] {
      "_id",
      "sequence_number",
      "estimate_id",
      "estimate_detail_id",
      "edPartCode",
      "edPartQty"
    };
  }

  public static void createTable(SQLiteDatabase database) {
    // Inserts must supply estimate_detail_id and edPartCode. edPartQty falls back to 1 when
    // omitted, but an explicit NULL still fails NOT NULL.
    database
            .execSQL("CREATE TABLE estimate_part(" +
                    "_id integer primary key, " +
                    "sequence_number integer, " +
                    "estimate_id integer, " +
                    "estimate_detail_id integer not null, " +
                    "edPartCode text not null, " +
                    "edPartQty integer default 1 not null, " +
                    "FOREIGN KEY (estimate_detail_id) REFERENCES estimate_detail (_id));");

  }

}
