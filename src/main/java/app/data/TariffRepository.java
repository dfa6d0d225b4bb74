/*
 * Works out which table supplies parts for the current tariff, and keeps the local part and
 * tariff_version tables in step with the stored client, vendor, depot and bill-to settings. Every
 * query reads those keys from AppUtils when it runs, so the settings must be in place first.
 * saveTariffVersion first reloads the bill-to name and tariff ID from a matching user_locations
 * row, and copyPartsFromTariff rebuilds part from whichever source table has rows.
 * estimatePartQuery only returns SQL text, and the caller executes it.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnelio.dmsv2.AppUtils;

import app.database.schema.TableUtils;
import app.dms.DmsDatabaseHelper;

public class TariffRepository {
    /**
     * Prefers part_by_tariff_client, then part_by_client. An empty name means neither has rows for
     * the current keys, and each check runs its own count query.
     */
    private String tariffTableName(Context context, SQLiteDatabase db) {
        if (hasTariffClientParts(context, db)) return "part_by_tariff_client";
        if (hasClientPartsByTariff(context, db)) return "part_by_client";
        return "";
    }

    /**
     * With tariff-client parts, descriptions come from the part_by_tariff_client row matching on
     * all five keys; otherwise they come from the part table, which copyPartsFromTariff fills. The
     * LEFT JOIN keeps every estimate_part row of the detail even when no description matches,
     * leaving DESCRIPTION null.
     */
    public String estimatePartQuery(Context context, SQLiteDatabase db, EstimateDetailLoader detail) {
        if (hasTariffClientParts(context, db)) {
            return "SELECT DISTINCT "
                    + "estimate_part._id,"
                    + "estimate_part.sequence_number,"
                    + "estimate_part.edPartCode,"
                    + "estimate_part.edPartQty,"
                    + "edPartCode.DESCRIPTION FROM estimate_part"
                    + " LEFT JOIN part_by_tariff_client edPartCode"
                    + " ON  "
                    + "estimate_part.edPartCode="
                    + "edPartCode.part_id"
                    + " AND edPartCode.client_id='"
                    + AppUtils.getClientID(context)
                    + "'"
                    + "  AND edPartCode.vendor_id='"
                    + String.valueOf(AppUtils.getFacilityID(context))
                    + "'"
                    + "  AND edPartCode.depot_id='"
                    + String.valueOf(AppUtils.getDepotID(context))
                    + "'"
                    + "  AND edPartCode.bill_to_id='"
                    + String.valueOf(AppUtils.getBillToClientID(context))
                    + "'"
                    + "  AND edPartCode.tariff_id='"
                    + AppUtils.getTariffID(context)
                    + "'"
                    + "  WHERE estimate_part.estimate_detail_id = " + detail.id
                    + " ORDER BY estimate_part.sequence_number;";
        }
        return "SELECT DISTINCT "
                + "estimate_part._id,"
                + "estimate_part.sequence_number,"
                + "estimate_part.edPartCode,"
                + "estimate_part.edPartQty,"
                + "edPartCode.DESCRIPTION FROM estimate_part"
                + " LEFT JOIN part edPartCode"
                + " ON "
                + "estimate_part.edPartCode="
                + "edPartCode.part_id"
                + " WHERE estimate_part.estimate_detail_id = " + detail.id
                + " ORDER BY estimate_part.sequence_number;";
    }

    /**
     * Returns an open cursor the caller must close. By position, columns 0 and 1 are the stored id
     * and version, 2 and 3 are the latest-version tariff id and version, and 4 and 5 are the info
     * tariff id and version. The outer joins leave 2 to 5 null when nothing matches. The client ID
     * is parsed to an int, so "087" is compared as '87', and a non-numeric ID throws
     * NumberFormatException.
     */
    public Cursor tariffVersionQuery(Context context, SQLiteDatabase db) {
        return db.rawQuery("SELECT "
                + "tariff_version._id, "
                + "tariff_version.tariff_version, "
                + "tariff_latest_version.tariff_id, "
                + "tariff_latest_version.tariff_version, "
                + "info.tariff_id, "
                + "info.tariff_version"
                + " FROM tariff_version"
                + " LEFT OUTER JOIN tariff_latest_version"
                + " ON tariff_version._id = tariff_latest_version.tariff_id" +
                " AND tariff_version.client_id = tariff_latest_version.client_id" +
                " AND tariff_version.vendor_id = tariff_latest_version.vendor_id" +
                " AND tariff_version.depot_id = tariff_latest_version.depot_id" +
                " AND tariff_version.bill_to_id = tariff_latest_version.bill_to_id" +
                " LEFT OUTER JOIN info" +
                " ON tariff_version._id = info.tariff_id" +
                " WHERE tariff_version.client_id = " + "'" + Integer.parseInt(AppUtils.getClientID(context)) + "'"
                + " AND tariff_version.vendor_id = " + "'" + String.valueOf(AppUtils.getFacilityID(context)) + "'"
                + " AND tariff_version.depot_id = " + "'" + String.valueOf(AppUtils.getDepotID(context)) + "'"
                + " AND tariff_version.bill_to_id = " + "'" + String.valueOf(AppUtils.getBillToClientID(context)) + "'", null);
    }

    /**
     * Only the first matching row is used; with no match, the stored bill-to name and tariff ID
     * stay as they were.
     */
    @SuppressLint("Range")
    public void loadUserLocation(Context context, SQLiteDatabase db) {
        String clientId = String.valueOf(AppUtils.getClientID(context));
        Cursor locationCursor = db.rawQuery("SELECT DISTINCT "
                + "BillToClientName,"
                + "TariffID"
                + " FROM user_locations"
                + " WHERE FacilityID = " + String.valueOf(AppUtils.getFacilityID(context))
                + " AND ClientID = " + clientId
                + " AND LocationID = " + String.valueOf(AppUtils.getDepotID(context))
                + " AND BillToClientID = " + String.valueOf(AppUtils.getBillToClientID(context)) + ";", null);
        if (locationCursor.moveToFirst()) {
            String city = locationCursor.getString(locationCursor.getColumnIndex("BillToClientName"));
            AppUtils.setBillToClientName(context, city);
            // The tariff ID goes from int to string and back, so the stored value is the column's
            // integer.
            String tariff = locationCursor.getInt(locationCursor.getColumnIndex("TariffID")) + "";
            AppUtils.setTariffID(context, Integer.parseInt(tariff));
        }
        locationCursor.close();
    }

    /**
     * Returns false and leaves part untouched when no source table applies. Otherwise every part
     * row is deleted before the copy. The copy filters only on client and tariff, even for
     * part_by_tariff_client, and DISTINCT drops duplicate id and description pairs.
     */
    public boolean copyPartsFromTariff(Context context, SQLiteDatabase db) {
        String clientId = AppUtils.getClientID(context);
        String vendorId = String.valueOf(AppUtils.getFacilityID(context));
        String depotId = String.valueOf(AppUtils.getDepotID(context));
        String billToId = String.valueOf(AppUtils.getBillToClientID(context));
        int tariffId = AppUtils.getTariffID(context);
        String tbl_name = tariffTableName(context, db);
        if (tbl_name.length() < 2) return false;
        TableUtils.deleteAll(db, "part");
        String qry = "";
        if (tbl_name.equals("part_by_tariff_client") || tbl_name.equals("part_by_client")) {
            qry = "INSERT INTO part"
                    + " (part_id, "
                    + "description)"
                    + "  SELECT DISTINCT "
                    + "part_id, "
                    + "description"
                    + " FROM " + tbl_name
                    + " WHERE client_id = '" + clientId + "' "
                    + " AND tariff_id = '" + tariffId + "';";
        }
        // The insert runs when the cursor is counted
        Cursor cursor = db.rawQuery(qry, null);
        boolean hasNoData = cursor.getCount() == 0;
        cursor.close();
        return hasNoData;
    }

    /**
     * True when part_by_client has at least one row for the stored client and tariff.
     */
    @SuppressLint("Range")
    public boolean hasClientPartsByTariff(Context context, SQLiteDatabase db) {
        boolean included = false;
        Cursor serverCursor = db.rawQuery("SELECT count(*)"
                + " FROM part_by_client"
                + " WHERE client_id = " + "'" + AppUtils.getClientID(context) + "' "
                + " AND tariff_id = " + "'" + AppUtils.getTariffID(context) + "';", null);
        if (serverCursor.moveToFirst()) {
            if (serverCursor.getInt(0) > 0)
                included = true;
        }
        serverCursor.close();
        return included;
    }

    /**
     * Unlike the part_by_client check, this one also filters on vendor, depot and bill-to.
     */
    public boolean hasTariffClientParts(Context context, SQLiteDatabase db) {
        boolean included = false;
        String clientId = AppUtils.getClientID(context);
        Cursor serverCursor = db.rawQuery("SELECT count(*)"
                + " FROM part_by_tariff_client"
                + " WHERE vendor_id = " + "'" + String.valueOf(AppUtils.getFacilityID(context)) + "' "
                + " AND client_id = " + "'" + clientId + "' "
                + " AND depot_id = " + "'" + String.valueOf(AppUtils.getDepotID(context)) + "' "
                + " AND bill_to_id = " + "'" + String.valueOf(AppUtils.getBillToClientID(context)) + "' "
                + " AND tariff_id = " + "'" + AppUtils.getTariffID(context) + "';", null);
        if (serverCursor.moveToFirst()) {
            if (serverCursor.getInt(0) > 0)
                included = true;
        }
        serverCursor.close();
        return included;
    }

    /**
     * Order matters: loadUserLocation must run first so that the tariff ID read next comes from
     * user_locations. From the first version row, a nonzero latest version (column 3) wins, or
     * else the info version (column 5) is used. With latest 0 and info 4 it writes 4, and with no
     * rows it writes 0.
     */
    @SuppressLint("Range")
    public void saveTariffVersion(Context context, SQLiteDatabase db) {
        String clientId = AppUtils.getClientID(context);
        String vendorId = String.valueOf(AppUtils.getFacilityID(context));
        String depotId = String.valueOf(AppUtils.getDepotID(context));
        String billToId = String.valueOf(AppUtils.getBillToClientID(context));
        loadUserLocation(context, db);
        String tariffId = String.valueOf(AppUtils.getTariffID(context));
        Cursor tariff = tariffVersionQuery(context, db);
        String latestVersion;
        int tvcnt = 0;
        int ltvcnt = 0;
        if (tariff.moveToFirst()) {
            tvcnt = tariff.getInt(3);
            ltvcnt = tariff.getInt(5);
            if (tvcnt != 0) latestVersion = tvcnt + "";
            else latestVersion = ltvcnt + "";
        } else {
            latestVersion = 0 + "";
        }
        tariff.close();
        // REPLACE INTO removes any row that conflicts on a unique key before inserting this one.
        db.execSQL("REPLACE INTO tariff_version" + " ("
                + "_id, "
                + "tariff_version, "
                + "client_id, "
                + "vendor_id, "
                + "depot_id, "
                + "bill_to_id"
                + ") " + " VALUES (" + tariffId + ", " + latestVersion + ", '" + clientId + "', '" + vendorId + "', '" + depotId + "', "
                + "'" + billToId + "' );");
        // Records the helper's schema version in settings once the version row is written.
        AppUtils.setDbVersion(context, DmsDatabaseHelper.getVersion());
    }
}
