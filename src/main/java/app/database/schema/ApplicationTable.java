/*
 * Creates the application lookup table and seeds it with five fixed id and description rows.
 * getColumns lists the two column names that TableUtils.hasColumn checks, and upgrade replaces the
 * table and its contents with a fresh seeded copy.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class ApplicationTable {
    public static final String TABLE_NAME = "application";

    public static String[] getColumns() {
        return new String[]{"id",
                "description"};
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE application(" +
                "id integer primary key, " +
                "description text );"
        );

        // The seed ids are not contiguous (1 to 4, then 15), so rows must be found by id, not by
        // position. create runs CREATE TABLE without IF NOT EXISTS, so it fails if the table
        // already exists.
        database.execSQL("INSERT INTO application VALUES" +
                " (1, 'Chassis'), " +
                "(2, 'Dry Container'), " +
                "(3, 'Reefer'), " +
                "(4, 'Genset'), " +
                "(15, 'Trailer') ;"
        );
    }

    /**
     * The version numbers only appear in the log warning. Rows added after seeding are lost, and
     * the five seed rows come back.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
