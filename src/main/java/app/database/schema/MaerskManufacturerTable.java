/*
 * Creates the maersk_manufacturer table and fills it with fixed manufacturer names for equip_type
 * 3 and equip_type 4. onUpgrade drops the table and rebuilds it with the same seed rows, so only
 * these rows remain afterwards.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class MaerskManufacturerTable
{
    public static void createTable(SQLiteDatabase database)
    {
        // The key is the pair (_id, equip_type), so the same _id can appear once per equipment
        // type: for example, _id 1 is 'Starcool' under type 3 and 'York' under type 4. Because _id
        // is not a lone integer primary key, it is not a rowid alias.
        database.execSQL("CREATE TABLE maersk_manufacturer(_id integer, manufacturer_name text, equip_type integer, PRIMARY KEY (_id,equip_type));");

        database.execSQL("INSERT INTO maersk_manufacturer VALUES (1, 'Starcool', 3);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (2, 'Daikin', 3);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (3, 'TK-CF II', 3);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (4, 'Hi-Vent/Start Vent', 3);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (5, 'Carrier', 3);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (6, 'TK TNE508/CRR40/Margnum', 3);");
        // No type 3 row has _id 7, so a lookup of (7, 3) finds nothing.
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (8, 'TK CRR40-DF(SF Units)', 3);");

        database.execSQL("INSERT INTO maersk_manufacturer VALUES (1, 'York', 4);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (2, 'Thermo King', 4);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (3, 'Tate', 4);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (4, 'Klinge/Sabroe', 4);");
        // 'Carrier' is stored under both types with _id 5, which the composite key permits.
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (5, 'Carrier', 4);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (6, 'Amida', 4);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (7, 'Bodenheimer', 4);");
        database.execSQL("INSERT INTO maersk_manufacturer VALUES (8, 'Taylor', 4);");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS maersk_manufacturer");
        createTable(db);
    }
}
