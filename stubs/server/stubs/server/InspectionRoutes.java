/*
 * Stand-in for the DMS server's Inspection/ path (not the real server): takes the multipart upload
 * of InspectionSummaryFragment (the photos, then the "inspection" export of inspection_header and
 * inspection_detail), checks it against the seed data and replies in the info and message tables.
 * An "audit" only checks; a "submit" with warnings is refused with them; a clean "submit" or a
 * "force" is stored in the inspections table (its photos in inspection_photos) under a new number.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class InspectionRoutes implements StandInServer.Route {

    @Override
    public boolean answer(HttpExchange ex, String[] path, Map<String, String> query, Map<String, String> scope) throws IOException {
        if (!path[0].equals("Inspection")) {
            return false;
        }
        Map<String, List<Map<String, String>>> export = new HashMap<>();
        List<String[]> photos = new ArrayList<>();
        for (StandInServer.Part part : StandInServer.multipart(ex, StandInServer.body(ex))) {
            if (part.filename == null) {
                continue;
            }
            if (part.name.equals("InspectionFile")) {
                StandInServer.readExport(part.text(), export);
            } else {
                photos.add(new String[]{part.filename, String.valueOf(part.bytes.length)});
            }
        }
        Map<String, String> header = export.getOrDefault("inspection_header", List.of(Map.of())).get(0);
        List<Map<String, String>> lines = export.getOrDefault("inspection_detail", List.of());
        String unit = header.getOrDefault("imEquip1ID", "");
        String type = header.getOrDefault("imSubmissionType", "");

        List<String> warnings = new ArrayList<>();
        for (String[] row : StandInServer.select("units", Map.of("unit_id", unit))) {
            if (!StandInServer.value("units", row, "type").equals(header.get("application_id"))) {
                warnings.add("Unit " + unit + " is on file as another equipment type");
            }
        }
        for (String[] row : StandInServer.select("inspections", Map.of("unit_id", unit))) {
            warnings.add("Unit " + unit + " already has open inspection " + row[0]);
        }
        List<String[]> location = StandInServer.select("user_locations", Map.of("ClientID", header.getOrDefault("imClientID", ""),
                "FacilityID", header.getOrDefault("imVendorID", ""), "LocationID", header.getOrDefault("imDepotID", "")));
        String tariff = location.isEmpty() ? "" : StandInServer.value("user_locations", location.get(0), "InspectionTariffID");
        for (Map<String, String> line : lines) {
            boolean found = false;
            for (String[] repair : StandInServer.select("repair", Map.of("repair_id", line.getOrDefault("idRepairCode", ""), "tariff_id", tariff))) {
                String category = StandInServer.value("repair", repair, "category_id");
                found |= !StandInServer.select("category", Map.of("category_id", category, "application_id",
                        header.getOrDefault("application_id", ""))).isEmpty();
            }
            if (!found) {
                warnings.add("Line " + line.get("_id") + ": repair " + line.get("idRepairCode") + " is not in the inspection tariff");
            }
        }

        String status = warnings.isEmpty() ? "open" : "warning";
        String number = "";
        if (type.equals("audit")) {
            status = warnings.isEmpty() ? "auditpass" : status;
        } else if (type.equals("force") || warnings.isEmpty()) {
            List<String[]> stored = StandInServer.rows.get("inspections");
            number = String.format("I%05d", stored.size() + 1);
            stored.add(new String[]{number, header.get("imClientID"), header.get("imVendorID"), header.get("imDepotID"),
                    header.get("imBillToClientID"), unit, header.get("application_id"), type, String.valueOf(lines.size()),
                    String.valueOf(photos.size())});
            for (String[] photo : photos) {
                StandInServer.rows.get("inspection_photos").add(new String[]{number, photo[0], photo[1]});
            }
            status = "open";
        }

        List<String> block = new ArrayList<>();
        block.add("\u0007info\t_id\tstatus\testimate_number\tmessage\tunit_number");
        block.add("1\t" + status + "\t" + number + "\t" + warnings.size() + " warnings\t" + unit);
        if (!warnings.isEmpty()) {
            block.add("\u0007message\t_id\tmessage_detail\tmessage_line_nmbr\testimate_line_nmbr");
            for (int i = 0; i < warnings.size(); i++) {
                block.add((i + 1) + "\t" + warnings.get(i) + "\t" + (i + 1) + "\t0");
            }
        }
        String reply = "meta\tDMS\t" + (block.size() + 3) + "\nCLEAR\tinfo\nCLEAR\tmessage\nINSERTHERE\t" + block.size() + "\n"
                + String.join("\n", block) + "\n";
        StandInServer.send(ex, 200, "text/html; charset=utf-8", reply);
        return true;
    }
}
