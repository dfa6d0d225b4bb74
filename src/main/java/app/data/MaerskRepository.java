/*
 * Reads mode and manufacturer choices for equipment type 93 from the maersk_mode and
 * maersk_manufacturer tables, and checks that a form selection was made. For that type, each needs
 * method runs its query and reports whether it returned rows. validationMessage chains them,
 * checking mode before manufacturer.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnelio.dmsv2.ObjectModels.MaerskMfgInfo;
import com.valnelio.dmsv2.ObjectModels.MaerskModeInfo;

import java.util.ArrayList;
import java.util.List;

public class MaerskRepository {
    SQLiteDatabase database;

    public MaerskRepository(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Only type codes 3 and 4 are checked, and the type code, not the equipment type, is used as
     * the query's equip_type.
     */
    public boolean needsManufacturer(Integer equipType, Integer typeCode) {
        if (equipType == 93
                && (typeCode == 3 || typeCode == 4)) {
            List<MaerskMfgInfo> mfgs = queryManufacturers(typeCode);
            return !mfgs.isEmpty();
        }
        return false;
    }

    /**
     * Any type code except 4 is checked, again passed as the query's equip_type.
     */
    public boolean needsMode(int equipType, int typeCode) {
        if (equipType == 93 && typeCode != 4) {
            List<MaerskModeInfo> modes = queryModes(typeCode);
            return !modes.isEmpty();
        }
        return false;
    }

    /**
     * The placeholder with id 0 is added only when rows exist, so an empty table yields an empty
     * list rather than a lone placeholder.
     */
    public List<MaerskMfgInfo> queryManufacturers(int equipType) {
        List<MaerskMfgInfo> manufacturers = new ArrayList<>();
        String query = "SELECT DISTINCT _id,manufacturer_name FROM maersk_manufacturer WHERE "
                + "equip_type = '" + equipType + "' ORDER BY _id";
        Cursor c = database.rawQuery(query, null);
        if (c.moveToFirst()) {
            manufacturers.add(new MaerskMfgInfo(0, "<select manufacturer>"));
            do {
                int id = c.getInt(0);
                String mfg = c.getString(1);
                manufacturers.add(new MaerskMfgInfo(id, mfg));
            } while (c.moveToNext());
        }
        c.close();
        return manufacturers;
    }

    public List<MaerskModeInfo> queryModes(int equipType) {
        List<MaerskModeInfo> modes = new ArrayList<>();
        String query = "SELECT DISTINCT _id,mode_description FROM maersk_mode WHERE "
                + "equip_type = '" + equipType + "' ORDER BY _id";
        Cursor c = database.rawQuery(query, null);
        if (c.moveToFirst()) {
            // Mode uses 9 as its placeholder id, which validationMessage treats as no selection.
            modes.add(new MaerskModeInfo(9, "<select mode>"));
            do {
                int id = c.getInt(0);
                String mode = c.getString(1);
                modes.add(new MaerskModeInfo(id, mode));
            } while (c.moveToNext());
        }
        c.close();
        return modes;
    }

    /**
     * Returns the first missing choice as a prompt, or an empty string when none is missing; each
     * check reruns its query.
     */
    public String validationMessage(int equipType, int typeCode, int modeSelected, int mfgSelected) {
        if (needsMode(equipType, typeCode)) {
            if (modeSelected == 9) return "Please select a Maersk Mode";
        }
        if (needsManufacturer(equipType, typeCode)) {
            if (mfgSelected == 0) return "Please select a Maersk Manufacturer";
        }
        return "";
    }
}
