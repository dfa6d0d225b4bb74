/*
 * Creates the maersk_mode table and seeds nine modes, each tagged with equip_type 2 or 3;
 * onUpgrade drops the table and reseeds it.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class MaerskModeTable
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "mode_description", "equip_type"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // Unlike maersk_manufacturer, _id alone is the primary key here, so every mode needs an id
        // that is distinct across both equipment types.
        database.execSQL("CREATE TABLE maersk_mode(_id integer primary key, mode_description text, equip_type integer );");

        // Since _id is an integer primary key, the explicit 0 also becomes this row's rowid.
        database.execSQL("INSERT INTO maersk_mode VALUES (0, 'Standard', 2);");
        database.execSQL("INSERT INTO maersk_mode VALUES (1, 'Empty', 3);");
        database.execSQL("INSERT INTO maersk_mode VALUES (2, 'Load', 3);");
        database.execSQL("INSERT INTO maersk_mode VALUES (3, 'Onboard Repair', 3);");
        database.execSQL("INSERT INTO maersk_mode VALUES (4, 'Reefer CA', 3);");
        database.execSQL("INSERT INTO maersk_mode VALUES (5, 'Open Top', 2);");
        database.execSQL("INSERT INTO maersk_mode VALUES (6, 'Flat Rack', 2);");
        database.execSQL("INSERT INTO maersk_mode VALUES (7, 'Neutralization', 2);");
        // 'Neutralization' is stored twice, as _id 7 for type 2 and _id 8 for type 3, because _id
        // cannot repeat.
        database.execSQL("INSERT INTO maersk_mode VALUES (8, 'Neutralization', 3);");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS maersk_mode");
        createTable(db);
    }
}
