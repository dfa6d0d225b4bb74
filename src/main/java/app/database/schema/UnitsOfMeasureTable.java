/*
 * Creates units_of_measure and fills it with five unit codes whose display_order values run from 1
 * to 5 in insert order.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class UnitsOfMeasureTable {

  public static void createAndSeedTable(SQLiteDatabase database) {
    database.execSQL("CREATE TABLE units_of_measure(" +
        "unit_id text primary key, " +
        "display_order integer, " +
        "description text );");

    // The seed inserts are in the same method as the CREATE, so the rows exist whenever the table
    // is built through this method.
    database.execSQL("INSERT INTO units_of_measure VALUES ('INH', 1, 'in');");
    database.execSQL("INSERT INTO units_of_measure VALUES ('FOT', 2, 'ft');");
    database.execSQL("INSERT INTO units_of_measure VALUES ('MTR', 3, 'm');");
    database.execSQL("INSERT INTO units_of_measure VALUES ('CTM', 4, 'cm');");
    database.execSQL("INSERT INTO units_of_measure VALUES ('MMT', 5, 'mm');");
  }
}
