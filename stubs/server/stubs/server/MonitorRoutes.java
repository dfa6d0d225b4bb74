/*
 * Stand-in (not the real DMS server) for the reefer monitoring paths: monitor tickets are stored and
 * numbered, ticket searches, readings, reading summaries, recall/unplug lists, RG service forms and
 * production hours are answered from the seed tables and what earlier requests stored.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class MonitorRoutes implements StandInServer.Route {
    private static final String MONITOR = "monitor";

    @Override
    public boolean answer(HttpExchange ex, String[] path, Map<String, String> q, Map<String, String> scope) throws IOException {
        switch (path[0]) {
            case "MonitorTicket":
                reply(ex, ticket(upload(ex, "reefer_monitor")));
                return true;
            case "MonitorTicketList":
                List<String[]> found = new ArrayList<>();
                for (String[] row : StandInServer.select(MONITOR, scope)) {
                    String ticket = v(MONITOR, row, "ticket");
                    if (v(MONITOR, row, "yard_spot").toUpperCase().startsWith(q.get("YardSpot").toUpperCase())
                            && (q.get("UnitID").isEmpty() || v(MONITOR, row, "unit_id").equalsIgnoreCase(q.get("UnitID")))
                            && (!q.get("ImportPickup").equals("1") || ticket.endsWith("E"))
                            && (q.get("Shift").equals("0") || v(MONITOR, row, "shift").equals(q.get("Shift")))) {
                        found.add(row);
                    }
                }
                reply(ex, table(MONITOR, found));
                return true;
            case "MonitorRequest":
                reply(ex, request(q, scope));
                return true;
            case "MonitorUnitReadings":
                reply(ex, table("monitor_unit_readings", StandInServer.select("monitor_unit_readings",
                        Map.of("ClientID", q.get("ClientID"), "unit_id", q.get("UnitID")))));
                return true;
            case "MonitorReadingSummary":
                // per yard block (the spot's letters): units last read before noon, after noon, not read
                Map<String, int[]> counts = new TreeMap<>();
                for (String[] row : StandInServer.select(MONITOR, Map.of("ClientID", q.get("ClientID"), "FacilityID", q.get("VendorID")))) {
                    String read = v(MONITOR, row, "last_reading_date");
                    int shift = read.isEmpty() ? 2 : morning(read) ? 0 : 1;
                    counts.computeIfAbsent(v(MONITOR, row, "yard_spot").replaceAll("\\d.*", ""), k -> new int[3])[shift]++;
                }
                List<String[]> summary = new ArrayList<>();
                counts.forEach((spot, n) -> summary.add(new String[]{spot, "" + n[0], "" + n[1], "" + n[2]}));
                reply(ex, info(summary.isEmpty() ? "not found" : "pass", "", "No monitored units found", "", "")
                        + table("monitor_reading_summary", "yard_spot\tam_count\tpm_count\tna_count", summary));
                return true;
            case "MonitorRecallUnplug":
                List<String[]> recall = new ArrayList<>();
                for (String[] row : StandInServer.select(MONITOR, Map.of("ClientID", q.get("ClientID"), "FacilityID", q.get("FacilityID")))) {
                    if (!v(MONITOR, row, "plug_out_date").isEmpty()) {
                        recall.add(row);
                    }
                }
                reply(ex, table(MONITOR, recall));
                return true;
            case "MonitorRGService":
                reply(ex, rgService(upload(ex, "rg_service")));
                return true;
            case "ProductionHours":
                reply(ex, productionHours(q, scope));
                return true;
            default:
                return false;
        }
    }

    /** The header (after the table name) and first row of the named table in an uploaded export file, as column -> value. */
    private static Map<String, String> upload(HttpExchange ex, String table) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] lines = body.substring(body.indexOf("\u0007" + table) + 1).split("\r\n");
        String[] cols = lines[0].split("\t", -1), vals = lines[1].split("\t", -1);
        Map<String, String> row = new TreeMap<>();
        for (int i = 1; i < cols.length; i++) {
            row.put(cols[i], i - 1 < vals.length ? vals[i - 1] : "");
        }
        return row;
    }

    /** Numbers and stores a ticket and puts its unit on the monitor list; the ticket ends in I, E, R or T. */
    private static String ticket(Map<String, String> t) {
        String unit = t.get("rmmEquipmentID"), spot = t.get("rmmYardSpot");
        if (unit.isEmpty() || spot.isEmpty()) {
            return info("error", "", "The ticket needs a unit and a yard spot", unit, "");
        }
        List<String[]> monitor = StandInServer.rows.get(MONITOR);
        String ticket = (5001 + monitor.size()) + (t.get("rmmImportExport").isEmpty() ? "I" : t.get("rmmImportExport").substring(0, 1));
        String[] row = new String[StandInServer.columns.get(MONITOR).size()];
        Arrays.fill(row, "");
        put(row, "_id", "" + (monitor.size() + 1));
        put(row, "ticket", ticket);
        put(row, "yard_spot", spot);
        put(row, "unit_id", unit);
        put(row, "plug_in_date", time(t.get("rmmPlugInDate")));
        put(row, "last_temp_reading", t.get("rmmTemperatureReading"));
        put(row, "last_reading_date", time(t.get("rmmTemperatureReadingDate")));
        put(row, "required_temperature", t.get("rmmRequiredTemperature") + t.get("rmmRequiredTemperatureScale"));
        put(row, "color_code", "0");
        put(row, "vent_setting", t.get("rmmVentSettings"));
        put(row, "vessel", t.get("rmmVessel"));
        put(row, "booking", t.get("rmmBooking"));
        put(row, "rate_code", "220");
        put(row, "ClientID", t.get("rmmClientID"));
        put(row, "FacilityID", t.get("rmmVendorID"));
        put(row, "LocationID", t.get("rmmDepotID"));
        // The shift of the reading's hour, as the reading summary counts it: 1 AM, 2 PM (0 without a reading)
        String read = v(MONITOR, row, "last_reading_date");
        put(row, "shift", read.isEmpty() ? "0" : morning(read) ? "1" : "2");
        monitor.add(row);
        reading(time(t.get("rmmTemperatureReadingDate")), t.get("rmmInspectedBy"), t.get("rmmTemperatureReading"), t.get("rmmRequiredTemperature") + t.get("rmmRequiredTemperatureScale"), spot, "", t.get("rmmNotes"), unit, t.get("rmmClientID"));
        return info("approved", ticket, "Ticket " + ticket + " assigned", unit, "");
    }

    /** Records a reading (or charge) against a monitored unit and updates its last reading and spot. */
    private static String request(Map<String, String> q, Map<String, String> scope) {
        List<String[]> found = StandInServer.select(MONITOR, Map.of("ClientID", q.get("ClientID"), "ticket", q.get("Ticket"), "unit_id", q.get("UnitID")));
        if (found.isEmpty()) {
            return info("error", "", "Ticket " + q.get("Ticket") + " for unit " + q.get("UnitID") + " is not monitored", q.get("UnitID"), "");
        }
        String[] row = found.get(0);
        List<String[]> requests = StandInServer.rows.get("monitor_requests");
        String number = "" + (1 + requests.size());
        List<String> cols = StandInServer.columns.get("monitor_requests");
        String[] stored = new String[cols.size()];
        for (int i = 0; i < stored.length; i++) {
            stored[i] = i == 0 ? number : q.getOrDefault(cols.get(i), "");
        }
        requests.add(stored);
        if (q.containsKey("NewYardSpot")) {
            put(row, "yard_spot", q.get("NewYardSpot"));
        }
        if (!q.get("TempReading").isEmpty()) {
            put(row, "last_temp_reading", q.get("TempReading") + q.get("TempScale"));
            put(row, "last_reading_date", time(q.get("RequestDate")));
            reading(time(q.get("RequestDate")), q.get("UserID"), q.get("TempReading") + q.get("TempScale"), v(MONITOR, row, "required_temperature"),
                    v(MONITOR, row, "yard_spot"), q.get("AlarmCode"), q.get("Notes"), q.get("UnitID"), q.get("ClientID"));
        }
        return info("approved", number, "Request " + number + " recorded for unit " + q.get("UnitID"), q.get("UnitID"), "");
    }

    /**
     * The app's time ("Dec 16, 2026, 9:05:03 AM", its locale's date-time form) in the server's own
     * 24-hour form ("12/16/2026 09:05"), which the reading summary and Unit Readings read.
     */
    static String time(String app) {
        try {
            return LocalDateTime.parse(app.replaceAll("[\\s\u00a0\u202f]+", " "), DateTimeFormatter.ofPattern("MMM d, yyyy, h:mm:ss a", Locale.US))
                    .format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm"));
        } catch (RuntimeException e) {
            return app == null ? "" : app;
        }
    }

    /** Whether a reading time in the server's form ("12/16/2026 09:05") is before noon. */
    private static boolean morning(String read) {
        return read.matches(".* (0\\d|1[01]):.*");
    }

    /** Adds a reading (when there is a temperature) to the unit's readings, which Unit Readings lists. */
    private static void reading(String date, String mechanic, String temp, String required, String spot, String alarms, String notes, String unit, String client) {
        List<String[]> readings = StandInServer.rows.get("monitor_unit_readings");
        if (temp != null && !temp.isEmpty()) {
            readings.add(new String[]{"" + (readings.size() + 1), date, mechanic, temp, required, spot, alarms, notes == null ? "" : notes, unit, client});
        }
    }

    /** Stores a filled RG service form for a service offered at the form's location and numbers it. */
    private static String rgService(Map<String, String> form) {
        if (StandInServer.select("rg_services", Map.of("ClientID", form.get("ClientID"), "FacilityID", form.get("FacilityID"),
                "LocationID", form.get("LocationID"), "task_code", form.get("task_code"))).isEmpty()) {
            return info("error", "", "Service " + form.get("task_code") + " is not offered here", "", "");
        }
        List<String[]> stored = StandInServer.rows.get("rg_service_requests");
        String number = "RG" + (1001 + stored.size());
        stored.add(new String[]{number, form.get("task_code"), form.toString()});
        return info("approved", number, "Service " + number + " recorded", "", "");
    }

    /** The user's estimate hours between the two days; message holds the range, re_hours "count:hours". */
    private static String productionHours(Map<String, String> q, Map<String, String> scope) {
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        LocalDate from = day(q.get("StartTime")), to = day(q.get("EndTime"));
        List<String[]> found = new ArrayList<>();
        double hours = 0;
        for (String[] row : StandInServer.select("production_hours", Map.of("UserID", q.get("UserID"), "ClientID", q.get("ClientID")))) {
            LocalDate date = LocalDate.parse(v("production_hours", row, "date"), shown);
            if (!date.isBefore(from) && !date.isAfter(to)) {
                found.add(row);
                hours += Double.parseDouble(v("production_hours", row, "hours"));
            }
        }
        String range = from.format(shown) + " - " + to.format(shown);
        return found.isEmpty() ? info("not found", "", "No production hours for " + range, "", "")
                : info("pass", "", range, "", found.size() + ":" + hours) + table("production_hours", found);
    }

    private static LocalDate day(String millis) {
        return Instant.ofEpochMilli(Long.parseLong(millis)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String v(String table, String[] row, String col) {
        return StandInServer.value(table, row, col);
    }

    private static void put(String[] row, String col, String value) {
        row[StandInServer.columns.get(MONITOR).indexOf(col)] = value == null ? "" : value;
    }

    /** CLEAR and INSERTHERE lines (without the meta line) for rows of a seed table. */
    private static String table(String table, List<String[]> rows) {
        return table(table, String.join("\t", StandInServer.columns.get(table)), rows);
    }

    private static String table(String table, String cols, List<String[]> rows) {
        StringBuilder text = new StringBuilder("CLEAR\t" + table + "\nINSERTHERE\t" + (rows.size() + 1) + "\n\u0007" + table + "\t" + cols + "\n");
        for (String[] row : rows) {
            text.append(String.join("\t", row)).append('\n');
        }
        return text.toString();
    }

    static String info(String status, String number, String message, String unit, String hours) {
        return table("info", "_id\tstatus\testimate_number\tmessage\tunit_number\tre_hours",
                List.<String[]>of(new String[]{"1", status, number, message, unit, hours}));
    }

    static void reply(HttpExchange ex, String lines) throws IOException {
        StandInServer.send(ex, 200, "text/html; charset=utf-8", "meta\tDMS\t" + lines.split("\n").length + "\n" + lines);
    }
}
