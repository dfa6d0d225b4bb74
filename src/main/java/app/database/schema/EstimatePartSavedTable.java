/*
 * Creates estimate_part_saved, which matches estimate_part except that _id has no primary key and
 * so accepts duplicates. edPartQty defaults to 1 when an insert omits it.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class EstimatePartSavedTable {

  public static void createTable(SQLiteDatabase database) {
    database
            .execSQL("CREATE TABLE estimate_part_saved(" +
                    "_id integer, " +
                    "sequence_number integer, " +
                    "estimate_id integer, " +
                    "estimate_detail_id integer not null, " +
                    "edPartCode text not null, " +
                    "edPartQty integer default 1 not null, " +
                    "FOREIGN KEY (estimate_detail_id) REFERENCES estimate_detail (_id));");

  }
}
