/*
 * Decides whether a loaded or empty status is required for an equipment type for the stored
 * client. When the stored API path names neither v1 nor v2, it searches the
 * LoadedEmptyRequiredByEquipmentType text of that client's user_locations rows. Otherwise it uses
 * a fixed table of client IDs and types.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.api.DmsApi;

import com.valnelio.dmsv2.AppUtils;

public class LoadEmptyRequirementChecker {
    public boolean isLoadedEmptyRequired(Context context, SQLiteDatabase db, int equipType) {
        String clientId = AppUtils.getClientID(context);
        if (isNewTariffVersion(db)) {
            // LIKE only narrows rows by substring, so type 3 also matches "13"; the loop below
            // confirms an exact number.
            Cursor locsQuery = db.rawQuery(" SELECT "
                    + "LoadedEmptyRequiredByEquipmentType"
                    + " FROM user_locations"
                    + " WHERE ClientID = '" + clientId + "' "
                    + " AND LoadedEmptyRequiredByEquipmentType"
                    + " like '%" + equipType + "%' ", null);
            boolean found = false;
            while (!found && locsQuery.moveToNext()) {
                String types = locsQuery.getString(0);
                if (types != null) {
                    // Splitting on runs of non-digits turns "2, 13;3" into 2, 13 and 3.
                    for (String t : types.split("\\D+")) {
                        if (t.equals(String.valueOf(equipType))) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            locsQuery.close();
            return found;
        }
        return isLegacyRequired(context, equipType);
    }

    public boolean isLegacyRequired(Context context, int equipType) {
        String clientId = AppUtils.getClientID(context);
        // Clients 087, 084 and 077 need it for types 2 and 3; clients 078 and 038 need it only for
        // type 3.
        return ((clientId.equals("087") || clientId.equals("084") || clientId.equals("077")) && (equipType == 2 || equipType == 3)) || ((clientId.equals("078") || clientId.equals("038")) && equipType == 3);
    }

    public boolean isNewTariffVersion(SQLiteDatabase db) {
        DmsApi api = new DmsApi();
        api.loadSettings(db);
        return !api.path.toLowerCase().contains("v1") && !api.path.toLowerCase().contains("v2");
    }
}
