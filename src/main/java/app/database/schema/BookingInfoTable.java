/*
 * Defines the booking_info table and the column list that TableUtils.hasColumn matches against. On
 * upgrade it drops the table and recreates it empty.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class BookingInfoTable {
    public static final String TABLE_NAME = "booking_info";

    /**
     * These seven names must match the CREATE statement one for one, because hasColumn tests
     * membership in this array and not in the live table.
     */
    public static String[] getColumns() {
        return new String[]{"_id",
                "equip_count",
                "equiptype",
                "sizetype",
                "grade",
                "assigned_units",
                "flex_booking"};
    }

    public static void create(SQLiteDatabase database) {
        // SQLite has no boolean storage class; a column declared Boolean gets NUMERIC affinity, so
        // flex_booking values end up stored as numbers. _id is an integer primary key, so it takes
        // the next rowid when an insert leaves it null.
        database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                "_id integer primary key, " +
                "equip_count integer, " +
                "equiptype text, " +
                "sizetype text, " +
                "grade text, " +
                "assigned_units text," +
                "flex_booking Boolean" +
                ");");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
