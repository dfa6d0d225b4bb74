/*
 * Stand-in (test code, not the real server): the estimate paths of the DMS server and the gate stack
 * API's AddPhotos, answered from the estimate tables of stubs/seed.tsv. Completions and uploaded
 * photos are stored in estimate_completions / estimate_photos.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EstimateRoutes implements StandInServer.Route {
    private final boolean stack;

    EstimateRoutes(boolean stack) {
        this.stack = stack;
    }

    @Override
    public boolean answer(HttpExchange ex, String[] path, Map<String, String> q, Map<String, String> scope) throws IOException {
        if (stack) {
            if (!path[0].equals("AddPhotos")) {
                return false;
            }
            addPhotos(ex);
            return true;
        }
        String reply;
        switch (path[0]) {
            case "EstimateList": {
                // Mine-only requests come with an empty BillToID: the user's own estimates over all bill-tos
                Map<String, String> where = place(q);
                if (q.getOrDefault("BillToID", "").isEmpty()) {
                    where.put("IssuedByID", q.get("UserID"));
                } else {
                    where.put("BillToClientID", q.get("BillToID"));
                }
                reply = StandInServer.importText(where, "estimate");
                break;
            }
            case "EstimateLookup": {
                String[] header = header(q);
                // The header by its number and place, its lines and parts by its _id
                Map<String, String> where = new HashMap<>();
                where.put("emVendorRefNmbr", header == null ? "" : q.get("EstimateNumber"));
                where.put("estimate_id", header == null ? "" : StandInServer.value("estimate_header", header, "_id"));
                reply = StandInServer.importText(where, "estimate_header", "estimate_detail", "estimate_part");
                break;
            }
            case "EstimateComplete":
            case "RemoveDamage": {
                String[] header = header(q);
                if (header == null) {
                    reply = StandInServer.info("Error", q.get("EstimateNumber"), "Estimate not found", "");
                    break;
                }
                boolean complete = path[0].equals("EstimateComplete");
                complete(q.get("EstimateNumber"), q.get("UserID"), complete ? q.get("MechanicID") : "",
                        complete ? q.get("RemoveDamage") : "1", "");
                reply = StandInServer.info(complete ? "Approved" : "Success", q.get("EstimateNumber"),
                        complete ? "Estimate completed" : "Damage status removed",
                        StandInServer.value("estimate_header", header, "emEquip1ID"));
                break;
            }
            default:
                return false;
        }
        StandInServer.send(ex, 200, "text/html; charset=utf-8", reply);
        return true;
    }

    /** Client, facility and location of the request under the estimate table's names. */
    private static Map<String, String> place(Map<String, String> q) {
        Map<String, String> where = new HashMap<>();
        where.put("ClientID", q.get("ClientID"));
        where.put("FacilityID", q.get("FacilityID"));
        where.put("LocationID", q.get("LocationID"));
        return where;
    }

    /** The estimate_header row of the request's estimate at its client, facility and location, or null. */
    private static String[] header(Map<String, String> q) {
        Map<String, String> where = new HashMap<>();
        where.put("emVendorRefNmbr", String.valueOf(q.get("EstimateNumber")));
        where.put("emClientID", String.valueOf(q.get("ClientID")));
        where.put("emFacilityID", String.valueOf(q.get("FacilityID")));
        where.put("emDepotID", String.valueOf(q.get("LocationID")));
        List<String[]> found = StandInServer.select("estimate_header", where);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Stores a completion (numbered) and marks the work completed on the estimate's header. */
    private static synchronized void complete(String number, String user, String mechanic, String removeDamage, String workDate) {
        List<String[]> done = StandInServer.rows.get("estimate_completions");
        done.add(new String[]{String.valueOf(done.size() + 1), number, user, mechanic, removeDamage, workDate});
        for (String[] row : StandInServer.select("estimate_header", Map.of("emVendorRefNmbr", number))) {
            row[StandInServer.columns.get("estimate_header").indexOf("emWorkCompleted")] = "1";
        }
    }

    /** Gate stack AddPhotos: the multipart "data" JSON and the photo files of an approved estimate. */
    @SuppressWarnings("unchecked")
    private static void addPhotos(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        for (StandInServer.Part part : StandInServer.multipart(ex, StandInServer.body(ex))) {
            parts.put(part.name, part.bytes);
        }
        Map<String, Object> data = new Gson().fromJson(new String(parts.getOrDefault("data", "{}".getBytes()), StandardCharsets.UTF_8), Map.class);
        Map<String, String> q = new HashMap<>();
        for (String key : new String[]{"EstimateNumber", "ClientID", "FacilityID", "LocationID"}) {
            q.put(key, String.valueOf(data.get(key)));
        }
        String[] header = header(q);
        List<String[]> listed = StandInServer.select("estimate", Map.of("EstimateNmbr", q.get("EstimateNumber")));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("estimate_number", q.get("EstimateNumber"));
        if (header == null || listed.isEmpty() || !StandInServer.value("estimate", listed.get(0), "Status").equals("120")) {
            reply.put("error", true);
            reply.put("message", "Estimate " + q.get("EstimateNumber") + " is not an approved estimate");
        } else {
            List<Map<String, Object>> photos = (List<Map<String, Object>>) data.getOrDefault("Photos", new ArrayList<>());
            for (Map<String, Object> photo : photos) {
                String file = String.valueOf(photo.get("filename"));
                StandInServer.rows.get("estimate_photos").add(new String[]{q.get("ClientID"), q.get("FacilityID"), q.get("LocationID"),
                        StandInServer.value("estimate_header", header, "emBillToClientID"), q.get("EstimateNumber"),
                        String.valueOf(photo.get("lineNumber")), file});
            }
            complete(q.get("EstimateNumber"), String.valueOf(data.get("UserID")), String.valueOf(data.get("MechanicID")),
                    String.valueOf(data.get("RemoveDamage")), data.get("WorkCompleteDate") == null ? "" : String.valueOf(data.get("WorkCompleteDate")));
            reply.put("error", false);
            reply.put("unit_id", StandInServer.value("estimate_header", header, "emEquip1ID"));
            reply.put("message", "Estimate " + q.get("EstimateNumber") + " completed with " + photos.size() + " photos");
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(reply));
    }
}
