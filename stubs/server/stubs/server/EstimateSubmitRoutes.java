/*
 * Stand-in for the DMS server's estimate submit (not the real server): Estimate/ takes the
 * multipart upload (photos, then EstimateFile, the app's export of the estimate tables), stores
 * it under the next estimate number and replies in the info table with status Submitted and that
 * number, or status Error when the export has no estimate_header row.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EstimateSubmitRoutes implements StandInServer.Route {
    /** Each stored estimate: its number, the export's tables (name to rows of column to value) and the uploaded files. */
    public static final class Submission {
        public String estimateNumber;
        public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    public static final List<Submission> submissions = new ArrayList<>();

    @Override
    public boolean answer(HttpExchange ex, String[] path, Map<String, String> query, Map<String, String> scope) throws IOException {
        if (!path[0].equals("Estimate")) {
            return false;
        }
        Submission s = new Submission();
        for (StandInServer.Part part : StandInServer.multipart(ex, StandInServer.body(ex))) {
            if (part.filename != null) {
                s.files.put(part.filename, part.bytes);
            }
        }
        byte[] export = s.files.get("export");
        if (export != null) {
            StandInServer.readExport(new String(export, StandardCharsets.UTF_8), s.tables);
        }
        List<Map<String, String>> header = s.tables.get("estimate_header");
        String info;
        if (header == null || header.isEmpty()) {
            info = StandInServer.info("Error", "", "No estimate received", "");
        } else {
            synchronized (submissions) {
                s.estimateNumber = String.valueOf(70001 + submissions.size());
                submissions.add(s);
            }
            int lines = s.tables.containsKey("estimate_detail") ? s.tables.get("estimate_detail").size() : 0;
            info = StandInServer.info("Submitted", s.estimateNumber, lines + " repair lines, " + (s.files.size() - 1) + " photos",
                    header.get(0).get("emEquip1ID"));
        }
        StandInServer.send(ex, 200, "text/html; charset=utf-8", info);
        return true;
    }
}
