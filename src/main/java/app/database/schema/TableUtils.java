/*
 * Holds helpers shared by the schema classes. hasColumn picks a table's getColumns array by table
 * name and scans it for a column. Four delete helpers remove every row, or the rows matching a
 * tariff and party ids, through SQLiteDatabase.delete. resolveTableName returns a name only when
 * it is in a fixed list of table names. The delete helpers pass their values as bound arguments,
 * so the table name is the only caller text placed directly into the SQL, and resolveTableName can
 * check that name first.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class TableUtils {

    /**
     * Picks the column array for tableName in the switch, then scans it in order with equals, so
     * the match is exact and case sensitive: hasColumn("power_types", "_id") is true, while "ID"
     * or "_id " is false. The answer comes from each class's getColumns array, not from the
     * database itself. A column added to a CREATE statement is found here only once that class's
     * array also lists it.
     */
    public static boolean hasColumn(String tableName, String columnName) {
        String[] columnArray;

        // A String switch compares the hash code and then equals, so tableName must not be null.
        // Each case literal must equal the TABLE_NAME of the class it calls, e.g. "booking_info"
        // selects BookingInfoTable.
        switch (tableName) {
            case "casing_brand":
                columnArray = CasingBrandTable.getColumns();
                break;
            case "estimate":
                columnArray = EstimateTable.getColumns();
                break;
            case "gate_equipment_status":
                columnArray = GateEquipmentStatusTable.getColumns();
                break;
            case "gate_damages":
                columnArray = GateDamagesTable.getColumns();
                break;
            case "estimate_detail":
                columnArray = EstimateDetailTable.getColumns();
                break;
            case "estimate_header":
                columnArray = EstimateHeaderTable.getColumns();
                break;
            case "iana_info":
                columnArray = IanaInfoTable.getColumns();
                break;
            case "retread_brand":
                columnArray = RetreadBrandTable.getColumns();
                break;
            case "gate_name":
                columnArray = GateNameTable.getColumns();
                break;
            case "monitor_reading_summary":
                columnArray = MonitorReadingSummaryTable.getColumns();
                break;
            case "repair_location":
                columnArray = RepairLocationTable.getColumns();
                break;
            case "damage":
                columnArray = DamageTable.getColumns();
                break;
            case "ingate":
                columnArray = IngateTable.getColumns();
                break;
            case "outgate":
                columnArray = OutgateTable.getColumns();
                break;
            case "part_by_tariff_client":
                columnArray = PartByTariffClientTable.getColumns();
                break;
            case "repair":
                columnArray = RepairTable.getColumns();
                break;
            case "mechanic":
                columnArray = MechanicTable.getColumns();
                break;
            case "production_hours":
                columnArray = ProductionHoursTable.getColumns();
                break;
            case "monitor_unit_readings":
                columnArray = MonitorUnitReadingsTable.getColumns();
                break;
            case "part_by_client":
                columnArray = PartByClientTable.getColumns();
                break;
            case "rg_services":
                columnArray = RgServicesTable.getColumns();
                break;
            case "rg_services_fields":
                columnArray = RgServicesFieldsTable.getColumns();
                break;
            case "info":
                columnArray = InfoTable.getColumns();
                break;
            case "part":
                columnArray = PartTable.getColumns();
                break;
            case "category":
                columnArray = CategoryTable.getColumns();
                break;
            case "task_exclusion":
                columnArray = TaskExclusionTable.getColumns();
                break;
            case "responsible_party":
                columnArray = ResponsiblePartyTable.getColumns();
                break;
            case "equipment_prefix":
                columnArray = EquipmentPrefixTable.getColumns();
                break;
            case "task_location_dflt_qty":
                columnArray = TaskLocationDefaultQtyTable.getColumns();
                break;
            case "ingatev2":
                columnArray = IngateV2Table.getColumns();
                break;
            case "equipment_status":
                columnArray = EquipmentStatusTable.getColumns();
                break;
            case "rg_services_categories":
                columnArray = RgServicesCategoriesTable.getColumns();
                break;
            case "gate_settings":
                columnArray = GateSettingsTable.getColumns();
                break;
            case "user_locations":
                columnArray = DatabaseHelper.getColumns();
                break;
            case "repair_by_tariff_client":
                columnArray = RepairByTariffClientTable.getColumns();
                break;
            case "part_exclusion":
                columnArray = PartExclusionTable.getColumns();
                break;
            case "gate_location_codes":
                columnArray = GateLocationCodesTable.getColumns();
                break;
            case "tariff_latest_version":
                columnArray = TariffLatestVersionTable.getColumns();
                break;
            case "power_types":
                columnArray = PowerTypesTable.getColumns();
                break;
            case "ccm_repair_default":
                columnArray = CcmRepairDefaultTable.getColumns();
                break;
            case "gate_damage_codes":
                columnArray = GateDamageCodesTable.getColumns();
                break;
            case "ingate_usage":
                columnArray = IngateUsageTable.getColumns();
                break;
            case "maersk_mode":
                columnArray = MaerskModeTable.getColumns();
                break;
            case "message":
                columnArray = MessageTable.getColumns();
                break;
            case "equipsize":
                columnArray = EquipSizeTable.getColumns();
                break;
            case "reefer_monitor":
                columnArray = ReeferMonitorTable.getColumns();
                break;
            case "monitor":
                columnArray = MonitorTable.getColumns();
                break;
            case "variance_code":
                columnArray = VarianceCodeTable.getColumns();
                break;
            case "settings":
                columnArray = SettingsTable.getColumns();
                break;
            case "application":
                columnArray = ApplicationTable.getColumns();
                break;
            case "estimate_part":
                columnArray = EstimatePartTable.getColumns();
                break;
            case "misc_monitoring_charges":
                columnArray = MiscMonitoringChargesTable.getColumns();
                break;
            case "booking_info":
                columnArray = BookingInfoTable.getColumns();
                break;
            case "interchange":
                columnArray = InterchangeTable.getColumns();
                break;
            case "ccm_repair":
                columnArray = CcmRepairTable.getColumns();
                break;
            default:
                columnArray = null;
        }

        // Callers pass a tableName that is one of the cases above. The loop returns at the first
        // equal entry, so a name listed twice in an array makes no difference.
        for (String column : columnArray) {
            // Calling equals on columnName means columnName must be non-null.
            if (columnName.equals(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null whereClause makes SQLiteDatabase.delete remove every row of the table. The table and
     * its schema stay in place, so no create call is needed before inserting again.
     */
    public static int deleteAll(SQLiteDatabase database, String tableName) {
        return database.delete(tableName, null, null);
    }

    /**
     * The tariff is bound to the placeholder as a string. Against an integer column such as
     * tariff_id, SQLite applies numeric affinity to the bound value, so passing "12" matches rows
     * whose tariff_id is 12. The table must have a tariff_id column: category, part_by_client,
     * part_by_tariff_client, part_exclusion and repair_by_tariff_client do. Returns the number of
     * rows deleted.
     */
    public static int deleteByTariff(SQLiteDatabase database, String tableName, String tariff) {
        return database.delete(tableName, "tariff_id = ?",
                new String[]{tariff});
    }

    /**
     * Both conditions must hold, so rows for the same tariff under other clients are kept: tariff
     * "5" with client "9" removes only rows that have both values. On part_exclusion, where
     * client_id is text, the bound client is compared as text, so "09" does not match "9".
     */
    public static int deleteByTariffAndClient(SQLiteDatabase database, String tableName, String tariff, String client) {
        return database.delete(tableName, "tariff_id = ? AND client_id = ?",
                new String[]{tariff, client});
    }

    /**
     * The five values fill the placeholders in order: tariff, client, vendor, depot, bill-to. A
     * row is deleted only when all five columns are equal, e.g. ("7", "3", "1", "2", "3") removes
     * that one party set's rows for tariff 7. The table must have every one of these columns, as
     * part_by_tariff_client and repair_by_tariff_client do.
     */
    public static int deleteByTariffAndParties(SQLiteDatabase database, String tableName, String tariff, String client, String vendor, String depot, String billTo) {
        return database.delete(tableName, "tariff_id = ? AND "
                        + "client_id = ? AND "
                        + "vendor_id = ? AND "
                        + "depot_id = ? AND "
                        + "bill_to_id = ?",
                new String[]{tariff, client, vendor, depot, billTo});
    }

    // Returns the name if it is a known table, otherwise null.
    public static String resolveTableName(String name) {
        // Each case returns its own literal rather than the argument, so callers get a string from
        // this fixed list: "part" gives "part", while "Part" or "part " gives null. name must not
        // be null, because a String switch calls hashCode on it.
        switch (name) {
            case "casing_brand":
                return "casing_brand";
            // This list is wider than the one in hasColumn. Names such as estimate_header_saved,
            // estimate_photo, repair_part and estimate_additional_equipment are accepted here but
            // have no column lookup there.
            case "estimate_header_saved":
                return "estimate_header_saved";
            case "estimate":
                return "estimate";
            case "gate_equipment_status":
                return "gate_equipment_status";
            case "gate_damages":
                return "gate_damages";
            case "estimate_detail":
                return "estimate_detail";
            case "estimate_photo":
                return "estimate_photo";
            case "estimate_header":
                return "estimate_header";
            case "estimate_additional_equipment_saved":
                return "estimate_additional_equipment_saved";
            case "estimate_photo_saved":
                return "estimate_photo_saved";
            case "estimate_part_saved":
                return "estimate_part_saved";
            case "tariff_latest_version":
                return "tariff_latest_version";
            case "info":
                return "info";
            case "iana_info":
                return "iana_info";
            case "retread_brand":
                return "retread_brand";
            case "gate_name":
                return "gate_name";
            case "monitor_reading_summary":
                return "monitor_reading_summary";
            case "repair_location":
                return "repair_location";
            case "damage":
                return "damage";
            case "ingate":
                return "ingate";
            case "outgate":
                return "outgate";
            case "part_by_tariff_client":
                return "part_by_tariff_client";
            case "repair":
                return "repair";
            case "mechanic":
                return "mechanic";
            case "production_hours":
                return "production_hours";
            case "monitor_unit_readings":
                return "monitor_unit_readings";
            case "part_by_client":
                return "part_by_client";
            case "rg_services":
                return "rg_services";
            case "rg_services_fields":
                return "rg_services_fields";
            case "part":
                return "part";
            case "category":
                return "category";
            case "task_exclusion":
                return "task_exclusion";
            case "responsible_party":
                return "responsible_party";
            case "equipment_prefix":
                return "equipment_prefix";
            case "task_location_dflt_qty":
                return "task_location_dflt_qty";
            case "ingatev2":
                return "ingatev2";
            case "equipment_status":
                return "equipment_status";
            case "rg_services_categories":
                return "rg_services_categories";
            case "gate_settings":
                return "gate_settings";
            case "user_locations":
                return "user_locations";
            case "repair_by_tariff_client":
                return "repair_by_tariff_client";
            case "part_exclusion":
                return "part_exclusion";
            case "gate_location_codes":
                return "gate_location_codes";
            case "power_types":
                return "power_types";
            case "ccm_repair_default":
                return "ccm_repair_default";
            case "estimate_detail_saved":
                return "estimate_detail_saved";
            case "gate_damage_codes":
                return "gate_damage_codes";
            case "ingate_usage":
                return "ingate_usage";
            case "maersk_mode":
                return "maersk_mode";
            case "message":
                return "message";
            case "equipsize":
                return "equipsize";
            case "reefer_monitor":
                return "reefer_monitor";
            case "monitor":
                return "monitor";
            case "variance_code":
                return "variance_code";
            case "settings":
                return "settings";
            case "application":
                return "application";
            case "estimate_part":
                return "estimate_part";
            case "misc_monitoring_charges":
                return "misc_monitoring_charges";
            case "repair_part":
                return "repair_part";
            case "estimate_additional_equipment":
                return "estimate_additional_equipment";
            case "booking_info":
                return "booking_info";
            case "interchange":
                return "interchange";
            case "ccm_repair":
                return "ccm_repair";
            // Any other input returns null, including printers and end_repair_location, which are
            // created in this package but not listed here.
            default:
                return null;
        }
    }
}
