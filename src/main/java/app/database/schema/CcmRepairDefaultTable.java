/*
 * Defines ccm_repair_default, which stores an integer crdDefault value per crdCode for each
 * facility, location and bill-to id, and drops and recreates it empty on upgrade.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class CcmRepairDefaultTable {
    public static final String TABLE_NAME = "ccm_repair_default";

    public static String[] getColumns() {
        return new String[]{
                "FacilityID",
                "LocationID",
                "BillToCID",
                "crdCode",
                "crdDefault"
        };
    }

    public static void create(SQLiteDatabase database) {
        // The four-column primary key allows one row per combination of FacilityID, LocationID,
        // BillToCID and crdCode; inserting a repeated combination fails unless a conflict strategy
        // is given. crdDefault becomes 0 when an insert leaves it out, e.g. facility 1, location
        // 2, bill-to 3, code 'S' with no value stores 0.
        database.execSQL("CREATE TABLE ccm_repair_default(" +
                "FacilityID integer, " +
                "LocationID integer, " +
                "BillToCID integer, " +
                "crdCode text, " +
                "crdDefault integer default 0, "
                + "PRIMARY KEY (FacilityID, " +
                "LocationID, BillToCID, crdCode));");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
}
