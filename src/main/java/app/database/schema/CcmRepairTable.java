/*
 * Defines the ccm_repair lookup table of one-letter text codes, each with a display order and a
 * label. create seeds twelve fixed rows, getColumns exposes the three names to hasColumn, and
 * upgrade drops the table and reseeds it.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class CcmRepairTable {
    public static final String TABLE_NAME = "ccm_repair";

    public static String[] getColumns() {
        return new String[]{"ccm_repair_id",
                "display_order", "description"};
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                "ccm_repair_id text primary key, " +
                "display_order integer, " +
                "description text );"
        );

        // Each code is the primary key, so inserting one of these again fails. display_order runs
        // from 1 to 12 in insert order, so sorting by it reproduces this list, with 'S' Standard
        // first and 'W' Warranty last. A new code needs its own unused letter and the next order
        // number, e.g. 13.
        database.execSQL("INSERT INTO ccm_repair VALUES ('S', 1, 'Standard');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('R', 2, 'Roadability');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('G', 3, 'Out of Service');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('E', 4, 'Reefer');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('P', 5, 'Rapid Dispatch');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('F', 6, 'Off-Hire');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('D', 7, 'DVIR Damage Repair');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('O', 8, 'Road Repair');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('V', 9, 'DVER Damage Repair');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('A', 10, 'Accident');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('T', 11, 'Off Terminal Repair');");
        database.execSQL("INSERT INTO ccm_repair VALUES ('W', 12, 'Warranty');");
    }

    /**
     * Because create does the seeding, an upgrade restores exactly these twelve codes and discards
     * any rows added since.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
