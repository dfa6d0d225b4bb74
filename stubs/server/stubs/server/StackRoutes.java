/*
 * Stand-in for the gate stack API (/v2/nsidms/, UserID header): InGateStackLookup and
 * OutGateStackLookup check the SCAC, the acceptance or booking and the chassis against
 * stack_accepts, gate_bookings and stack_units; InGateStack and OutGateStack store each chassis of
 * the multipart "desc" part under a new EIR number in stack_eirs, and move the chassis into
 * (in-gate) or out of (out-gate) stack_units.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StackRoutes implements StandInServer.Route {
    private static final Gson GSON = new Gson();

    @Override
    public boolean answer(HttpExchange ex, String[] p, Map<String, String> q, Map<String, String> scope) throws IOException {
        boolean in = p[0].startsWith("InGateStack");
        if (!p[0].matches("(In|Out)GateStack(Lookup)?") || p.length != 4) {
            return false;
        }
        String user = String.valueOf(ex.getRequestHeaders().getFirst("UserID"));
        String client = GateRoutes.num(p[1]);
        String body = StandInServer.body(ex);
        String error = StandInServer.select("users", Map.of("UserID", user)).isEmpty() ? "Unknown user " + user : null;
        if (error == null && p[0].endsWith("Lookup") && text(new JsonParser().parse(body).getAsJsonObject(), "SCAC").length() != 4) {
            error = "SCAC must be 4 letters";
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (p[0].endsWith("Lookup")) {
            JsonObject req = new JsonParser().parse(body).getAsJsonObject();
            String scac = text(req, "SCAC");
            List<String[]> trucker = StandInServer.select("gate_scac", Map.of("client_id", client, "scac", scac));
            Map<String, Object> found = new LinkedHashMap<>();
            List<String[]> chassis = new ArrayList<>();
            String message;
            if (in) {
                String accept = text(req, "AcceptNumber");
                List<String[]> acc = StandInServer.select("stack_accepts", Map.of("client_id", client, "accept_number", accept));
                JsonArray items = req.has("Chassis") ? req.getAsJsonArray("Chassis") : new JsonArray();
                for (JsonElement item : items) {
                    JsonObject c = item.getAsJsonObject();
                    chassis.add(new String[]{text(c, "ID"), text(c, "LicensePlate"), String.valueOf(c.has("Damaged") && c.get("Damaged").getAsBoolean())});
                }
                if (error == null && acc.isEmpty()) {
                    error = "Acceptance " + accept + " was not found";
                } else if (error == null && (chassis.isEmpty() || chassis.size() > Integer.parseInt(StandInServer.value("stack_accepts", acc.get(0), "max_units")))) {
                    error = "Acceptance " + accept + " takes 1 to " + StandInServer.value("stack_accepts", acc.get(0), "max_units") + " chassis";
                }
                for (String[] c : chassis) {
                    error = error == null && c[0].isEmpty() ? "Each chassis needs a Unit ID" : error;
                }
                if (error == null) {
                    found.put("BillToCID", Integer.parseInt(StandInServer.value("stack_accepts", acc.get(0), "bill_to_id")));
                    found.put("AcceptNumber", accept);
                    found.put("AcceptNotes", StandInServer.value("stack_accepts", acc.get(0), "notes"));
                    found.put("RoadChassisID", text(req, "RoadChassisID"));
                    found.put("StackNumber", "ST" + (7001 + stacks()));
                }
                message = "Acceptance " + accept + ": " + chassis.size() + " chassis ready to in-gate";
            } else {
                String booking = text(req, "BookNumber"), stack = text(req, "StackNumber");
                List<String[]> book = StandInServer.select("gate_bookings", Map.of("client_id", client, "booking", booking));
                for (String[] u : StandInServer.select("stack_units", Map.of("client_id", client, "stack_number", stack))) {
                    chassis.add(new String[]{StandInServer.value("stack_units", u, "unit_id"),
                            StandInServer.value("stack_units", u, "license_plate"), StandInServer.value("stack_units", u, "damaged")});
                }
                if (error == null && book.isEmpty()) {
                    error = "Booking " + booking + " was not found";
                } else if (error == null && chassis.isEmpty()) {
                    error = "Stack " + stack + " was not found";
                }
                if (error == null) {
                    // The booking's notes tell what it still takes; the road chassis is the one the stack came in on
                    List<String> notes = new ArrayList<>();
                    for (String[] b : book) {
                        notes.add(StandInServer.value("gate_bookings", b, "type") + ": " + GateRoutes.remaining(b) + " remaining");
                    }
                    String road = "";
                    for (String[] e : StandInServer.select("stack_eirs", Map.of("client_id", client, "kind", "IN", "stack_number", stack))) {
                        road = text(new JsonParser().parse(StandInServer.value("stack_eirs", e, "json")).getAsJsonObject(), "RoadChassisID");
                    }
                    found.put("BillToCID", Integer.parseInt(StandInServer.value("gate_bookings", book.get(0), "bill_to_id")));
                    found.put("BookingNumber", booking);
                    found.put("BookingNotes", String.join(", ", notes));
                    found.put("RoadChassisID", road);
                    found.put("StackNumber", stack);
                }
                message = "Stack " + stack + ": " + chassis.size() + " chassis for booking " + booking;
            }
            if (error == null && trucker.isEmpty()) {
                error = "SCAC " + scac + " was not found";
            }
            if (error == null) {
                found.put("IssuedBy", user);
                found.put("SCAC", scac);
                found.put("TruckCo", StandInServer.value("gate_scac", trucker.get(0), "name"));
                found.put("Audit", req.has("Audit") && req.get("Audit").getAsBoolean());
                List<Map<String, Object>> list = new ArrayList<>();
                int eir = nextEir();
                for (String[] c : chassis) {
                    List<String[]> unit = StandInServer.select("gate_units", Map.of("unit_id", c[0], "client_id", client));
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("ID", c[0]);
                    item.put("LicensePlate", c[1]);
                    item.put("Damaged", Boolean.parseBoolean(c[2]));
                    item.put("EIR", "E" + eir++);
                    item.put("EquipType", unit.isEmpty() ? "" : unit.get(0)[2]);
                    item.put("EquipSize", unit.isEmpty() ? "" : unit.get(0)[3]);
                    item.put("EquipStatus", unit.isEmpty() ? "" : unit.get(0)[4]);
                    list.add(item);
                }
                found.put("Chassis", list);
                reply.put("StackLookupResponse", found);
            }
            reply.put("StackLookupStatus", status(error, message));
        } else {
            // multipart: "desc" is the looked-up stack with the form's values, then the signature and photos
            List<StandInServer.Part> parts = StandInServer.multipart(ex, body);
            JsonObject desc = new JsonParser().parse(StandInServer.part(parts, "desc").text()).getAsJsonObject();
            String stack = text(desc, "StackNumber");
            String signature = StandInServer.part(parts, "signature") != null ? "Y" : "N";
            List<String> eirs = new ArrayList<>();
            if (error == null) {
                for (JsonElement item : desc.getAsJsonArray("Chassis")) {
                    JsonObject c = item.getAsJsonObject();
                    String eir = "E" + nextEir();
                    eirs.add(eir);
                    StandInServer.rows.get("stack_eirs").add(new String[]{eir, client, in ? "IN" : "OUT", stack, text(c, "ID"), signature, desc.toString()});
                    if (in) {
                        StandInServer.rows.get("stack_units").add(new String[]{client, stack, text(c, "ID"), text(c, "LicensePlate"),
                                String.valueOf(c.has("Damaged") && c.get("Damaged").getAsBoolean())});
                    } else {
                        StandInServer.rows.get("stack_units").removeAll(StandInServer.select("stack_units",
                                Map.of("client_id", client, "stack_number", stack, "unit_id", text(c, "ID"))));
                    }
                }
            }
            Map<String, String> s = status(error, (in ? "In" : "Out") + " Gate Stack " + stack + " submitted, EIR " + String.join(", ", eirs));
            reply.putAll(s);
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
        return true;
    }

    private static Map<String, String> status(String error, String message) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("Status", error == null ? "Success" : "Error");
        s.put("StatusMsg", error == null ? message : error);
        return s;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int nextEir() {
        return 7001 + StandInServer.rows.get("stack_eirs").size();
    }

    private static int stacks() {
        Set<String> names = new HashSet<>();
        for (String[] u : StandInServer.rows.get("stack_units")) {
            names.add(u[1]);
        }
        return names.size();
    }
}
