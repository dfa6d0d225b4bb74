/*
 * Defines reefer_monitor, where each row is a monitoring record. A row holds client, vendor, depot
 * and bill-to ids, ticket, equipment, vessel and voyage data, plug-in, booking and seal details,
 * and temperature settings and readings. getColumns gives hasColumn the same names in the same
 * order as the table.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class ReeferMonitorTable {
    public static final String TABLE_NAME = "reefer_monitor";

    /**
     * The array has 28 entries, from _id to rmmNotes, in the same order as the CREATE statement.
     * Adding a column means editing both places; otherwise hasColumn disagrees with the real
     * table.
     */
    public static String[] getColumns() {
        return new String[]{"_id",
                "rmmClientID",
                "rmmVendorID",
                "rmmDepotID",
                "rmmBillToCID",
                "rmmReeferTicket",
                "rmmReeferTicketDate",
                "rmmEquipmentID",
                "rmmEquipmentSize",
                "rmmChassisID",
                "rmmGensetID",
                "rmmVessel",
                "rmmVoyage",
                "rmmPort",
                "rmmYardSpot",
                "rmmImportExport",
                "rmmPlugIn",
                "rmmPlugInDate",
                "rmmCommodity",
                "rmmBooking",
                "rmmSeal",
                "rmmVentSettings",
                "rmmRequiredTemperature",
                "rmmRequiredTemperatureScale",
                "rmmTemperatureReading",
                "rmmTemperatureReadingDate",
                "rmmInspectedBy",
                "rmmNotes"};
    }

    public static void create(SQLiteDatabase database) {
        // Only the four party ids are integers besides _id. Temperatures, dates and plug-in values
        // are stored as text, and the required temperature and its scale sit in separate columns.
        // Comparing readings in SQL works on strings unless cast, e.g. '-18' and '5' compare as
        // text.
        database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                "_id integer primary key, " +
                "rmmClientID integer, " +
                "rmmVendorID integer, " +
                "rmmDepotID integer, " +
                "rmmBillToCID integer, " +
                "rmmReeferTicket text, " +
                "rmmReeferTicketDate text, " +
                "rmmEquipmentID text, " +
                "rmmEquipmentSize text, " +
                "rmmChassisID text, " +
                "rmmGensetID text, " +
                "rmmVessel text, " +
                "rmmVoyage text, " +
                "rmmPort text, " +
                "rmmYardSpot text, " +
                "rmmImportExport text, " +
                "rmmPlugIn text, " +
                "rmmPlugInDate text, " +
                "rmmCommodity text, " +
                "rmmBooking text, " +
                "rmmSeal text, " +
                "rmmVentSettings text, " +
                "rmmRequiredTemperature text, " +
                "rmmRequiredTemperatureScale text, " +
                "rmmTemperatureReading text, " +
                "rmmTemperatureReadingDate text, " +
                "rmmInspectedBy text, " +
                "rmmNotes text);"
        );
    }
}
