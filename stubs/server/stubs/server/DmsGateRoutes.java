/*
 * Stand-in for the DMS server's gate paths (not the real server): unit look-ups for in gate and
 * out gate, the InGateV2/ and OutGate/ uploads and the gate stack InGateV3 submit (stored, EIR
 * numbers issued, the move recorded in the unit's status and history and, for an in-gate, as an
 * interchange), gate damages, interchanges, unit status and bookings.
 * Replies are computed from seed.tsv and what earlier requests stored.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DmsGateRoutes {
    private static int nextEir = 7001;
    private static final String TEXT = "text/html; charset=utf-8";
    /** Each stored in-gate unit's uploaded row (column -> value), by "EIR unit". */
    private static final Map<String, Map<String, String>> inGates = new HashMap<>();

    static String[] unit(String id) {
        List<String[]> found = StandInServer.select("units", Map.of("unit_id", id));
        return found.isEmpty() ? null : found.get(0);
    }

    static void setStatus(String id, String status) {
        String[] row = unit(id);
        if (row != null) row[StandInServer.columns.get("units").indexOf("status")] = status;
    }

    /** The gate status id (gate_equipment_status) of an in-gate condition: damaged 3, else available 1. */
    static String status(String condition) {
        return "DM".equals(condition) ? "3" : "1";
    }

    /** Records a gate move: a unit the server lacks joins units, a known one takes the status; the unit's history gets the move (1 in gate, 15 out gate). */
    static void move(String id, String client, String type, String size, String status, boolean out, String user, String eir) {
        if (unit(id) == null) StandInServer.stored("units").add(new String[]{id, client, type, size, status, "", ""});
        else setStatus(id, status);
        StandInServer.stored("unit_history").add(new String[]{id, StandInServer.now(), out ? "15" : "1", out ? "Out gate" : "In gate", user, eir});
    }

    /** The manufacturer and its date an in-gate carries, or else those the server holds for the unit. */
    static String[] made(String id, String manufacturer, String date) {
        String[] known = unit(id);
        return manufacturer.isEmpty() && known != null ? new String[]{known[5], known[6]} : new String[]{manufacturer, date};
    }

    public static final StandInServer.Route DMS = (ex, path, q, scope) -> {
        String reply;
        switch (path[0]) {
            case "GateUnitLookup":
            case "OutGateUnitLookup": reply = lookup(path[0].startsWith("Out"), q); break;
            case "InGateV2":
            case "OutGate": reply = submit(ex, path[0].equals("OutGate") ? "outgate" : "ingatev2"); break;
            case "GateDamages": reply = damages(q, scope); break;
            case "InterchangeList": reply = interchanges(q, scope); break;
            case "InterchangeLookup": reply = interchange(q, scope); break;
            case "GateUnitStatus":
            case "GateUnitStatusUpdate": reply = unitStatus(path[0].endsWith("Update"), q); break;
            case "Booking": reply = booking(q, scope); break;
            default: return false;
        }
        StandInServer.send(ex, 200, TEXT, reply);
        return true;
    };

    /**
     * Lists the entered units with their type, size and status in ingatev2 (ingate for 027) or
     * outgate, with the sizes and usage codes. A unit the server lacks takes them from its latest
     * stored in-gate (interchanges), or else is available. An out gate or 027 in gate look-up (not
     * an audit) issues the EIR its submit keeps; the 027 rows also say that no repair estimate was
     * made yet.
     */
    static String lookup(boolean out, Map<String, String> q) {
        List<String[]> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        boolean ingate = !out && "027".equals(q.get("ClientID"));
        String eir = (out || ingate) && !"1".equals(q.get("Audit")) ? "EIR" + nextEir++ : "";
        for (int n = 1; n <= 3; n++) {
            String id = q.getOrDefault("Unit" + n, "");
            if (id.isEmpty()) continue;
            ids.add(id);
            String[] known = unit(id);
            List<String[]> in = StandInServer.select("interchanges", Map.of("unit_id", id));
            String[] last = in.isEmpty() ? null : in.get(in.size() - 1);
            // The in gate's fields are unit, chassis, genset; the out gate numbers only what was entered,
            // so there the ISO 6346 category letter tells a chassis (Z) or genset (J)
            char category = id.length() > 3 ? id.charAt(3) : 'U';
            String type = known != null ? known[2] : last != null ? last[7] : !out ? (n == 2 ? "1" : n == 3 ? "4" : "2")
                    : n == 3 || category == 'J' ? "4" : category == 'Z' ? "1" : "2";
            String size = known != null ? known[3] : last != null ? last[8] : "";
            String status = known != null ? known[4] : last != null ? inGates.getOrDefault(last[3] + " " + id, Map.of()).getOrDefault("igEquipmentStatus", status(last[5])) : status("");
            String rowId = String.valueOf(rows.size() + 1);
            rows.add(out ? new String[]{rowId, q.get("ClientID"), q.get("FacilityID"), q.get("LocationID"), q.get("BillToID"), eir, q.get("Booking"), id, "OUT", "", "", type, size, status, q.get("SCAC"), q.get("UserID")}
                    : ingate ? new String[]{rowId, q.get("ClientID"), q.get("FacilityID"), q.get("LocationID"), q.get("BillToID"), eir, id, "IN", "", type, size, q.get("SCAC"), "0"}
                    : new String[]{rowId, q.get("ClientID"), q.get("FacilityID"), q.get("LocationID"), q.get("BillToID"), "", q.get("Acceptance"), id, "IN", type, size, status, q.get("SCAC"), q.get("UserID")});
        }
        String[] cols = out ? new String[]{"_id", "ogClientID", "ogVendorID", "ogDepotID", "ogBillToCID", "ogEIR", "ogBookingNumber", "ogUnitID", "ogType", "ogDate", "ogBookNotes", "ogEquipmentType", "ogEquipmentSize", "ogEquipmentStatus", "ogSCAC", "ogIssuedBy"}
                : ingate ? new String[]{"_id", "igClientID", "igVendorID", "igDepotID", "igBillToCID", "igEIR", "igUnitID", "igType", "igCondition", "igEquipmentType", "igEquipmentSize", "igSCAC", "igRepairEstimateCreated"}
                : new String[]{"_id", "igClientID", "igVendorID", "igDepotID", "igBillToCID", "igEIR", "igAcceptanceNumber", "igUnitID", "igType", "igEquipmentType", "igEquipmentSize", "igEquipmentStatus", "igSCAC", "igIssuedBy"};
        String status = ingate ? "na" : "1".equals(q.get("Audit")) ? "audit" : "pass";
        String message = ("audit".equals(status) ? "Audit: " : "Ready for " + (out ? "out" : "in") + " gate: ") + String.join(", ", ids);
        List<String[]> sizes = StandInServer.rows.get("equipsize");
        return StandInServer.reply("info", StandInServer.INFO, StandInServer.one("1", status, "", message, ""), out ? "outgate" : ingate ? "ingate" : "ingatev2", cols, rows,
                "equipsize", StandInServer.columns.get("equipsize").toArray(new String[0]), sizes,
                "ingate_usage", StandInServer.columns.get("ingate_usage").toArray(new String[0]), StandInServer.rows.get("ingate_usage"));
    }

    /** Stores the uploaded transaction file's units under the EIR its look-up issued (or a new one) and sends them back with it. */
    static String submit(HttpExchange ex, String table) throws IOException {
        List<String> files = new ArrayList<>();
        String upload = null;
        for (StandInServer.Part part : StandInServer.multipart(ex, StandInServer.body(ex))) {
            if (part.filename != null) files.add(part.filename);
            String text = part.text();
            if (text.contains("\u0007" + table)) upload = text;
        }
        if (upload == null) return StandInServer.info("Error", "", "No " + table + " file received", "");
        String[] lines = upload.substring(upload.indexOf("\u0007" + table)).split("\r\n");
        List<String> cols = Arrays.asList(lines[0].split("\t")).subList(1, lines[0].split("\t").length);
        String prefix = table.equals("outgate") ? "og" : "ig", issued = lines.length > 1 ? lines[1].split("\t", -1)[cols.indexOf(prefix + "EIR")] : "";
        String eir = issued.isEmpty() ? "EIR" + nextEir++ : issued;
        List<String[]> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            String[] row = Arrays.copyOf(lines[i].split("\t", -1), cols.size());
            row[cols.indexOf(prefix + "EIR")] = eir;
            String id = row[cols.indexOf(prefix + "UnitID")];
            int st = cols.indexOf(prefix + "EquipmentStatus");
            Map<String, String> in = new LinkedHashMap<>();
            for (int c = 0; c < cols.size(); c++) in.put(cols.get(c), row[c] == null ? "" : row[c]);
            boolean damaged = !table.equals("outgate") && "1".equals(row[cols.indexOf("igDamages")]);
            // A damaged in-gate unit goes into the damaged gate status, 3.
            if (damaged) row[st] = "3";
            move(id, in.get(prefix + "ClientID"), in.get(prefix + "EquipmentType"), in.get(prefix + "EquipmentSize"), table.equals("outgate") ? "OUT" : row[st],
                    table.equals("outgate"), in.getOrDefault(prefix + "IssuedBy", ""), eir);
            StandInServer.stored("gate_submits").add(new String[]{eir, table, id, row[st], String.join(" ", files), in.getOrDefault("ogBookingNumber", ""),
                    in.get(prefix + "EquipmentSize")});
            ids.add(id);
            rows.add(row);
            if (!table.equals("outgate")) {
                inGates.put(eir + " " + id, in);
                String[] made = made(id, in.getOrDefault("igManufacturer", ""), in.getOrDefault("igMfgDate", ""));
                StandInServer.stored("interchanges").add(new String[]{in.get("igClientID"), in.get("igVendorID"), in.get("igDepotID"), eir, id, damaged ? "DM" : "AV",
                        in.get("igDate"), in.get("igEquipmentType"), in.get("igEquipmentSize"), made[0], made[1]});
            }
        }
        return StandInServer.reply("info", StandInServer.INFO, StandInServer.one("1", "Approved", eir, "", String.join(", ", ids)), table, cols.toArray(new String[0]), rows);
    }

    static String damages(Map<String, String> q, Map<String, String> scope) {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : StandInServer.select("gate_damage_records", scope)) {
            if (r[4].equalsIgnoreCase(q.get("UnitID"))) rows.add(new String[]{String.valueOf(rows.size() + 1), r[3], r[4], r[5], r[6], r[7], r[8]});
        }
        return StandInServer.reply("gate_damages", new String[]{"_id", "BillToClientID", "unit_number", "equip_type_nsi", "type", "damages", "status"}, rows);
    }

    static String interchanges(Map<String, String> q, Map<String, String> scope) {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : StandInServer.select("interchanges", scope)) {
            if ("All".equals(q.get("Condition")) || r[5].equals(q.get("Condition"))) rows.add(new String[]{String.valueOf(rows.size() + 1), r[3], r[4], r[5], r[6]});
        }
        return StandInServer.reply("interchange", new String[]{"_id", "interchange_number", "unit_id", "condition", "interchange_date"}, rows);
    }

    /** The interchange's unit as an ingate row, the form InterchangeView reports from, with the SCAC and driver of its stored in-gate, its manufacturer and the sizes. */
    static String interchange(Map<String, String> q, Map<String, String> scope) {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : StandInServer.select("interchanges", scope)) {
            Map<String, String> in = inGates.getOrDefault(r[3] + " " + r[4], Map.of());
            // The issuer last: the app's import drops empty fields at the end of a row
            if (r[3].equals(q.get("InterchangeNumber"))) rows.add(new String[]{"1", r[0], r[1], r[2], r[3], r[4], "IN", r[6], r[5], r[7], r[8],
                    in.getOrDefault("igSCAC", ""), in.getOrDefault("igTruckCo", ""), in.getOrDefault("igDriverName", ""),
                    r[9], r[10], q.get("UserID")});
        }
        return StandInServer.reply("ingate", new String[]{"_id", "igClientID", "igVendorID", "igDepotID", "igEIR", "igUnitID", "igType", "igDate", "igCondition", "igEquipmentType", "igEquipmentSize",
                "igSCAC", "igTruckingCo", "igDriverName", "igManufacturer", "igMfgDate", "igIssuedBy"}, rows, "equipsize", StandInServer.columns.get("equipsize").toArray(new String[0]), StandInServer.rows.get("equipsize"));
    }

    /** The unit's history and later changes; the update first records the new status. */
    static String unitStatus(boolean update, Map<String, String> q) {
        String id = q.get("UnitID");
        String[] known = unit(id);
        if (known == null || !StandInServer.sameId(known[1], q.get("ClientID"))) return StandInServer.info("Not Found", "", "Unit " + id + " was not found", id);
        if (update) {
            List<String[]> status = StandInServer.select("gate_equipment_status", Map.of("gate_status_id", q.get("NewStatus")));
            if (status.isEmpty()) return StandInServer.info("Error", "", "Unknown status " + q.get("NewStatus"), id);
            String date = LocalDateTime.parse(q.get("NewStatusDate"), DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")).toString();
            StandInServer.stored("unit_status_changes").add(new String[]{id, date, q.get("NewStatus"), status.get(0)[2], q.get("UserID")});
            setStatus(id, q.get("NewStatus"));
        }
        List<String[]> rows = new ArrayList<>();
        for (String table : new String[]{"unit_history", "unit_status_changes"}) {
            for (String[] r : StandInServer.select(table, Map.of("unit_id", id))) {
                rows.add(new String[]{String.valueOf(rows.size() + 1), id, r[4], r[3], r[1], known[2], "1"});
            }
        }
        return StandInServer.reply("info", StandInServer.INFO, StandInServer.one("1", "Success", "", rows.size() + " statuses", id), "equipment_status",
                new String[]{"_id", "unit_id", "user_id", "status", "status_time", "equip_type", "authorized"}, rows);
    }

    /**
     * The booking's status and message, with what its manipulation ticket prints: the number and the location's bill-to customer.
     * A booking with a type and quantity tells the type and the quantity less the units of that type gated out on it, down to 0.
     */
    static String booking(Map<String, String> q, Map<String, String> scope) {
        List<String[]> location = StandInServer.select("user_locations", scope);
        String customer = location.isEmpty() ? "" : StandInServer.value("user_locations", location.get(0), "BillToClientName");
        for (String[] r : StandInServer.select("bookings", scope)) {
            if (!r[3].equalsIgnoreCase(q.get("Booking"))) continue;
            String message = r[5];
            if (!r[6].isEmpty()) {
                int out = StandInServer.select("gate_submits", Map.of("path", "outgate", "booking", r[3], "size", r[6])).size();
                message = "Booking " + r[3] + "\\nType: " + r[6] + " Remaining: " + Math.max(0, Integer.parseInt(r[7]) - out);
            }
            return StandInServer.reply("info", new String[]{"_id", "status", "estimate_number", "message", "unit_number", "tariff_id", "re_hours"},
                    StandInServer.one("1", r[4], r[3], message, "", customer, ""));
        }
        return StandInServer.info("Not Found", "", "Booking " + q.get("Booking") + " was not found", "");
    }

    /** The gate stack InGateV3 submit: stores the units and files under the EIR its look-up issued (or a new one) and returns the submit with it and its photos. */
    public static final StandInServer.Route STACK = (ex, path, q, scope) -> {
        if (!path[0].equals("InGateV3")) return false;
        List<StandInServer.Part> parts = StandInServer.multipart(ex, StandInServer.body(ex));
        StandInServer.Part dataPart = StandInServer.part(parts, "data");
        JsonObject reply = new JsonObject();
        if (dataPart == null) {
            reply.addProperty("message", "No in gate data");
            StandInServer.send(ex, 400, "application/json; charset=utf-8", reply.toString());
            return true;
        }
        JsonObject data = new Gson().fromJson(dataPart.text(), JsonObject.class);
        String eir = data.has("eir") && !data.get("eir").getAsString().isEmpty() ? data.get("eir").getAsString() : "EIR" + nextEir++;
        data.addProperty("eir", eir);
        data.addProperty("inDateTime", StandInServer.now());
        // The uploaded photos and signature, where the server keeps them for the EIR
        List<String> files = new ArrayList<>(), images = new ArrayList<>();
        for (StandInServer.Part part : parts) {
            if (part.filename != null) (part.filename.equalsIgnoreCase("signature.jpg") ? files : images).add(part.filename);
        }
        JsonObject photos = new JsonObject();
        photos.addProperty("path", "https://mobile-legacy.example/v2/nsidms/Photos/" + eir + "/");
        if (!files.isEmpty()) photos.addProperty("inSig", files.get(0));
        photos.add("images", new Gson().toJsonTree(images));
        data.add("photos", photos);
        files.addAll(images);
        for (String kind : new String[]{"unit", "chassis", "genset"}) {
            if (data.has(kind) && data.get(kind).isJsonObject()) {
                JsonObject u = data.getAsJsonObject(kind);
                String id = u.has("number") ? u.get("number").getAsString() : "";
                String condition = StackRoutes.text(u, "inCondition"), size = StackRoutes.text(u, "size");
                String type = kind.equals("unit") ? StackRoutes.text(u, "equipType") : kind.equals("chassis") ? "1" : "4";
                String client = StackRoutes.text(data, "dmsClientId");
                move(id, client, type, size, status(condition), false, StackRoutes.text(data, "userId"), eir);
                StandInServer.stored("gate_submits").add(new String[]{eir, "InGateV3", id, condition, String.join(" ", files), "", size});
                // The move as the other in-gates record it, with what the interchange look-up reports of it
                inGates.put(eir + " " + id, Map.of("igSCAC", StackRoutes.text(data, "scac"), "igDriverName", StackRoutes.text(u, "driverName")));
                String[] made = made(id, StackRoutes.text(u, "manufacturer"), StackRoutes.text(u, "manufacturerDate"));
                StandInServer.stored("interchanges").add(new String[]{client, StackRoutes.text(data, "vendorId"), StackRoutes.text(data, "depotId"), eir, id, condition,
                        StandInServer.now(), type, size, made[0], made[1]});
            }
        }
        reply.addProperty("message", "In gate accepted: " + eir);
        reply.addProperty("data", data.toString());
        StandInServer.send(ex, 200, "application/json; charset=utf-8", reply.toString());
        return true;
    };
}
