/*
 * Creates the responsible_party lookup table and seeds it with eight fixed rows keyed by
 * one-character codes. getColumns returns its two column names.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class ResponsiblePartyTable {

  public static String[] getColumns()
  {
    return new String[]{
      "rp_id",
      "description"
    };
  }

	public static void createTable(SQLiteDatabase database) {
		database
				.execSQL("CREATE TABLE responsible_party(" +
								"rp_id text primary key, " +
								"description text );");

    // The seed rows are inserted right after the table is created, so a table built here always
    // starts with these eight codes. Because rp_id has text affinity, '1', '2' and '3' are stored
    // as strings.
    database.execSQL("INSERT INTO responsible_party VALUES ('O', 'Owner');");
    database.execSQL("INSERT INTO responsible_party VALUES ('3', 'Insurance');");
    database.execSQL("INSERT INTO responsible_party VALUES ('I', 'Insurance Company');");
    database.execSQL("INSERT INTO responsible_party VALUES ('1', 'Owner CW');");
    database.execSQL("INSERT INTO responsible_party VALUES ('S', 'Special');");
    database.execSQL("INSERT INTO responsible_party VALUES ('U', 'User');");
    database.execSQL("INSERT INTO responsible_party VALUES ('2', 'User CW');");
    database.execSQL("INSERT INTO responsible_party VALUES ('W', 'Warranty');");
	}
}
