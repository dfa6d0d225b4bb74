/*
 * Defines the inspection_detail table, where each row ties an inspection_id to a repair code, a
 * damage entry and a start and end repair location. getColumns returns the six column names in
 * CREATE order, and onUpgrade drops and recreates the table, emptying it.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/*--------------------------------------------------
    CREATE TABLE {0} (
        _id integer primary key,
        inspection_id integer,

        idRepairCode integer,
        idRepairWhyMade text,

        location_id integer,
        location_end_id integer,

        FOREIGN KEY(idRepairCode) REFERENCES repair(repair_id),
        FOREIGN KEY(idRepairWhyMade) REFERENCES damage(damage_id),
        FOREIGN KEY(location_id) REFERENCES repair_location(_id),
        FOREIGN KEY(location_end_id) REFERENCES repair_location(_id));
*--------------------------------------------*/
public abstract class InspectionDetailTable
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "inspection_id",
                "idRepairCode", "idRepairWhyMade",
                "location_id", "location_end_id"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        // idRepairWhyMade is text because it references damage.damage_id, while both location
        // columns reference repair_location._id, so a single-spot repair may point both at the
        // same row. inspection_id has no foreign key clause, so the schema does not tie it to any
        // header row.
        database.execSQL("CREATE TABLE inspection_detail(_id integer primary key, inspection_id integer, idRepairCode integer, idRepairWhyMade text, location_id integer, location_end_id integer, FOREIGN KEY (idRepairCode) REFERENCES repair (repair_id), FOREIGN KEY (idRepairWhyMade) REFERENCES damage (damage_id), FOREIGN KEY (location_id) REFERENCES repair_location (_id), FOREIGN KEY (location_end_id) REFERENCES repair_location (_id));");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS inspection_detail");
        createTable(db);
    }
}
