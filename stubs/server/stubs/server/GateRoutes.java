/*
 * Stand-in for the gate API paths of client 083 (/api/v1.0/gate/...): finds and audits units from
 * gate_units, serves the pick lists, bookings and stored EIRs, and stores and numbers gate-in and
 * gate-out submits, with the names of their signature and photo files, in gate_eirs. Every reply
 * is the ResponseContainer envelope.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the path segments and picks one branch by exact path or prefix; each branch fills data,
 * text and the success flag, which the shared tail sends as one JSON reply, and a path no branch
 * matches returns false. Gate-in and gate-out submits append to the shared gate_eirs and
 * unit_history rows, and the booking summary reads those stored out-gates back through remaining
 * and gatedOut, so a booking's open count falls as units leave on it.
 */
final class GateRoutes implements StandInServer.Route {
    private static final Gson GSON = new Gson();

    @Override
    public boolean answer(HttpExchange ex, String[] p, Map<String, String> q, Map<String, String> scope) throws IOException {
        String path = String.join("/", p);
        Object data = null;
        String text = "OK";
        boolean ok = true;
        if (path.equals("gate/equipment/type")) {
            data = list("gate_types", Map.of());
        } else if (path.equals("gate/equipment/size")) {
            data = list("gate_sizes", Map.of("type", q.getOrDefault("type", "")));
        } else if (path.startsWith("gate/equipment/status/")) {
            data = list("gate_statuses", Map.of("client_id", num(p[3]), "type", ""));
        } else if (path.startsWith("gate/equipment/damage/")) {
            data = list("gate_damages", Map.of("client_id", num(p[3])));
        } else if (path.startsWith("gate/equipment/location/")) {
            data = list("gate_locations", Map.of("client_id", num(p[3])));
        } else if (path.equals("gate/in/load-type-list")) {
            data = list("gate_load_types", Map.of());
        } else if (path.startsWith("gate/billtoclient/")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String[] r : StandInServer.select("gate_bill_to", Map.of("client_id", num(p[2]), "vendor_id", p[3]))) {
                out.add(Map.of("dptClientID", Short.parseShort(r[0]), "dptVendorID", Short.parseShort(r[1]),
                        "dptBillToClientID", Short.parseShort(r[2]), "btcBillToClientName", r[3]));
            }
            data = out;
        } else if (path.startsWith("gate/SCAC/trucking_co_name/")) {
            List<String[]> found = StandInServer.select("gate_scac", Map.of("client_id", num(p[3]), "scac", p[4]));
            ok = !found.isEmpty();
            data = ok ? found.get(0)[2] : null;
            text = ok ? "OK" : "SCAC " + p[4] + " not found";
        } else if (path.startsWith("gate/booking/summary/")) {
            List<Map<String, Object>> summary = new ArrayList<>();
            String booking = "", billTo = "";
            for (String[] r : StandInServer.select("gate_bookings", Map.of("client_id", num(p[3])))) {
                if (r[1].equals(p[5]) || r[2].equalsIgnoreCase(p[5])) {
                    summary.add(Map.of("key", r[4], "value", remaining(r)));
                    booking = r[2];
                    billTo = r[3];
                }
            }
            ok = !summary.isEmpty();
            // The customer is the booking's bill-to client; a booking open to more than one equipment type is a flex booking
            List<String[]> customer = StandInServer.select("gate_bill_to", Map.of("client_id", num(p[3]), "bill_to_id", billTo));
            data = ok ? Map.of("summary", summary, "booking", booking, "client", customer.isEmpty() ? "" : customer.get(0)[3], "flexbooking", summary.size() > 1) : null;
            text = ok ? "OK" : "The Booking was not found.";
        } else if (path.startsWith("gate/booking/")) {
            List<String[]> found = booking(p[2], p[4]);
            ok = !found.isEmpty();
            data = ok ? Short.parseShort(found.get(0)[3]) : null;
            text = ok ? "OK" : "Booking " + p[4] + " not found";
        } else if (path.startsWith("gate/loadedcargo/loaded-booking-info/")) {
            ok = !booking(p[3], p[4]).isEmpty();
            data = ok ? Map.of("bookingNumber", p[4], "client", num(p[3])) : null;
        } else if (path.startsWith("gate/eir/")) {
            List<String[]> found = StandInServer.select("gate_eirs", Map.of("eir", p[4], "client_id", num(p[2]), "kind", p[3]));
            ok = !found.isEmpty();
            data = ok ? new JsonParser().parse(found.get(0)[3]) : null;
            text = ok ? "OK" : "EIR " + p[4] + " not found";
        } else if (path.equals("gate/in/find") || path.equals("gate/in/audit") || path.equals("gate/out/find") || path.equals("gate/out/audit")) {
            JsonObject req = new JsonParser().parse(StandInServer.body(ex)).getAsJsonObject();
            String client = String.valueOf(req.get("dmsClientId").getAsInt());
            Map<String, Object> result = new LinkedHashMap<>();
            int count = 0;
            // An in-gate comes in on the client's acceptance; an out-gate goes out on the booking the find screen sends
            List<String[]> accept = StandInServer.select("stack_accepts", Map.of("client_id", client));
            if (path.startsWith("gate/in/") && !accept.isEmpty()) {
                result.put("isAcceptanceFound", true);
                result.put("acceptanceNumber", StandInServer.value("stack_accepts", accept.get(0), "accept_number"));
                result.put("acceptanceNotes", StandInServer.value("stack_accepts", accept.get(0), "notes"));
            }
            String booked = req.has("bookingNumber") && !req.get("bookingNumber").isJsonNull() ? req.get("bookingNumber").getAsString() : "";
            if (path.startsWith("gate/out/") && !booked.isEmpty()) {
                result.put("bookingNumber", booked);
            }
            for (String part : new String[]{"unitId", "companionId", "relatedId"}) {
                String id = req.has(part) ? req.get(part).getAsString() : "";
                if (id.isEmpty()) {
                    continue;
                }
                List<String[]> found = StandInServer.select("gate_units", Map.of("unit_id", id, "client_id", client));
                if (found.isEmpty()) {
                    ok = false;
                    text = "Unit " + id + " was not found for client " + client;
                    break;
                }
                String[] u = found.get(0);
                result.put(part.equals("unitId") ? "equipment" : part.equals("companionId") ? "companion" : "related",
                        Map.of("fullUnitID", u[0], "type", Short.parseShort(u[2]), "size", u[3], "status", Short.parseShort(u[4]),
                                "clientID", Short.parseShort(u[1]), "clientName", u[5]));
                if (part.equals("unitId") && !u[6].isEmpty() && !result.containsKey("bookingNumber")) {
                    result.put("bookingNumber", u[6]);
                }
                count++;
            }
            result.put("equipmentCount", count);
            result.put("dateStampString", StandInServer.now());
            if (ok && path.endsWith("audit")) {
                text = count + " unit(s) found, ready to gate";
            }
            data = ok && path.endsWith("find") ? result : null;
        } else if (path.equals("gate/out/validate_unit")) {
            JsonObject req = new JsonParser().parse(StandInServer.body(ex)).getAsJsonObject();
            List<String[]> found = StandInServer.select("gate_units", Map.of("unit_id", req.get("unitId").getAsString(),
                    "client_id", String.valueOf(req.get("dmsClientId").getAsInt())));
            ok = !found.isEmpty();
            if (ok) {
                String[] u = found.get(0);
                List<String[]> b = u[6].isEmpty() ? List.of() : booking(u[1], u[6]);
                data = Map.of("unitType", Short.parseShort(u[2]), "unitBillToID", Short.parseShort(b.isEmpty() ? "0" : b.get(0)[3]),
                        "preBooked", !u[6].isEmpty(), "unitBooking", u[6]);
            }
        } else if (path.equals("gate/in") || path.equals("gate/out")) {
            // multipart: the "json" part is the submit request; it is stored under a new EIR number with the names of the files received
            List<StandInServer.Part> parts = StandInServer.multipart(ex, StandInServer.body(ex));
            List<String> files = new ArrayList<>();
            for (StandInServer.Part part : parts) {
                if (part.filename != null) files.add(part.filename);
            }
            String json = StandInServer.part(parts, "json").text();
            JsonObject req = new JsonParser().parse(json).getAsJsonObject();
            String client = String.valueOf(req.get("dmsClientId").getAsInt());
            String kind = path.equals("gate/in") ? "2" : "15";
            String eir = (kind.equals("2") ? "I" : "O") + (3001 + StandInServer.rows.get("gate_eirs").size());
            StandInServer.rows.get("gate_eirs").add(new String[]{eir, client, kind, json, String.join(" ", files)});
            // Each unit of the submit (equipment, companion, related) gets the move in its history
            for (String part : new String[]{"equipment", "companion", "related"}) {
                JsonObject unit = req.getAsJsonObject("findResult").getAsJsonObject(part);
                if (unit != null) {
                    StandInServer.rows.get("unit_history").add(new String[]{unit.get("fullUnitID").getAsString(),
                            StandInServer.now(), kind, kind.equals("2") ? "In gate" : "Out gate",
                            req.has("userId") ? req.get("userId").getAsString() : "", eir});
                }
            }
            text = (kind.equals("2") ? "In Gate" : "Out Gate") + " EIR " + eir + " created";
            data = Map.of("eir", eir, "url", "");
        } else {
            return false;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("text", text);
        reply.put("success", ok);
        reply.put("data", data);
        StandInServer.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
        return true;
    }

    static String num(String clientId) {
        return String.valueOf(Integer.parseInt(clientId));
    }

    private static List<String[]> booking(String client, String number) {
        return StandInServer.select("gate_bookings", Map.of("client_id", num(client), "booking", number));
    }

    /** What a gate_bookings row still takes: its quantity less the units of its type gone out on it, down to 0. */
    static int remaining(String[] booking) {
        return Math.max(0, Integer.parseInt(booking[5]) - gatedOut(booking[0], booking[2], booking[4]));
    }

    /** The units (equipment, companion, related) whose size has the given description in the client's out-gates stored on the booking. */
    private static int gatedOut(String client, String booking, String size) {
        int count = 0;
        for (String[] e : StandInServer.select("gate_eirs", Map.of("client_id", client, "kind", "15"))) {
            JsonObject found = new JsonParser().parse(e[3]).getAsJsonObject().getAsJsonObject("findResult");
            if (!StandInServer.sameId(StackRoutes.text(found, "bookingNumber"), booking)) continue;
            for (String part : new String[]{"equipment", "companion", "related"}) {
                JsonObject unit = found.getAsJsonObject(part);
                if (unit != null && !StandInServer.select("gate_sizes", Map.of("nsiSize", StackRoutes.text(unit, "size"), "nsiSizeDescription", size)).isEmpty()) count++;
            }
        }
        return count;
    }

    /** A table's rows as objects keyed by its columns, skipping the filter columns. */
    private static List<Map<String, Object>> list(String table, Map<String, String> filter) {
        List<String> cols = StandInServer.columns.get(table);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] r : StandInServer.select(table, filter)) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (int i = 0; i < cols.size(); i++) {
                if (!cols.get(i).equals("client_id") && !cols.get(i).equals("type")) {
                    item.put(cols.get(i), r[i].matches("-?\\d+") && !cols.get(i).equals("nsiSize") ? (Object) Integer.parseInt(r[i]) : r[i]);
                }
            }
            out.add(item);
        }
        return out;
    }
}
