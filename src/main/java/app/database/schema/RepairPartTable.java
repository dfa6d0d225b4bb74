/*
 * Creates repair_part, a link table whose composite primary key allows each part_id and repair_id
 * pairing only once.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class RepairPartTable {

	public static void createTable(SQLiteDatabase database) {
		database
				.execSQL("CREATE TABLE repair_part(" +
						"part_id text, " +
						"repair_id integer, " +
						"FOREIGN KEY (part_id) REFERENCES part (part_id), " +
						"FOREIGN KEY (repair_id) REFERENCES repair (repair_id), " +
						"PRIMARY KEY (part_id,repair_id));");
	}
}
