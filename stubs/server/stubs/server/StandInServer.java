/*
 * Stand-in for the DMS server and the gate API (not the real servers): one HTTPS server on
 * 127.0.0.1:443 that answers the paths the app dials from the data in stubs/seed.tsv. DMS replies
 * are the text that DatabaseSync.importServerData reads; gate API replies are the JSON the Retrofit
 * interfaces declare. Each reply is computed from that data and the request. The certificate is
 * target/stub.p12 (keytool, at build time); stubs/hosts points the app's host names here.
 * Tests call start() (once per JVM); main() runs it alone (see README).
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static HttpsServer server;
    static final Map<String, List<String>> columns = new HashMap<>();
    public static final Map<String, List<String[]>> rows = new HashMap<>();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The tables each update sends; the tariff and inspection ones are scoped by a tariff. */
    private static final Map<String, String[]> updates = Map.of(
            "TariffUpdate", new String[]{"category", "repair", "part_by_tariff_client", "damage", "repair_location", "repair_by_tariff_client"},
            "GateUpdate", new String[]{"gate_name", "gate_settings", "gate_equipment_status", "gate_damage_codes", "gate_location_codes"},
            "MonitorUpdate", new String[]{"variance_code", "misc_monitoring_charges", "power_types", "rg_services", "rg_services_categories", "rg_services_fields"},
            "InspectionUpdate", new String[]{"category", "repair"});
    /** A further path's handler: true when it answered. Each area's paths are in a file of their own. */
    interface Route {
        boolean answer(HttpExchange ex, String[] path, Map<String, String> query, Map<String, String> scope) throws IOException;
    }

    /** Paths under /v2/nsidms/ answered before the sign-in check (the gate stack's, with a UserID header, and the device's activation), DMS paths after it, gate API paths after Basic auth. */
    static final List<Route> stackRoutes = new ArrayList<>(), dmsRoutes = new ArrayList<>(), gateRoutes = new ArrayList<>();
    /** The headers of the last request, for a run to read. */
    public static volatile Headers lastHeaders;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("DMS and gate API stand-in on https://127.0.0.1:443");
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String section = null;
        for (String line : Files.readAllLines(Paths.get("stubs", "seed.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("@")) {
                String[] cols = line.substring(1).split("\t");
                section = cols[0];
                columns.put(section, Arrays.asList(cols).subList(1, cols.length));
                rows.put(section, new ArrayList<>());
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                rows.get(section).add(line.split("\t", -1));
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // each area's routes
        stackRoutes.add(new RegistrationRoutes());
        gateRoutes.add(new GateRoutes());
        stackRoutes.add(new StackRoutes());
        dmsRoutes.add(new MonitorRoutes());
        dmsRoutes.add(new AuditRoutes());
        dmsRoutes.add(new EstimateRoutes(false)); stackRoutes.add(new EstimateRoutes(true));
        dmsRoutes.add(new EstimateSubmitRoutes());
        dmsRoutes.add(new InspectionRoutes());
        dmsRoutes.add(DmsGateRoutes.DMS); stackRoutes.add(DmsGateRoutes.STACK);
        server.createContext("/v2/nsidms/", StandInServer::dms);
        server.createContext("/api/v1.0/", StandInServer::gateApi);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
    }

    /** What the server holds in one of its tables (seeded and stored by submits), for a run to read. */
    public static List<String[]> stored(String table) {
        return rows.get(table);
    }

    /** The time now as the app's Gson reads it, always with seconds. */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    /** The rows of a table whose columns named in scope hold the scope's values (a client id as "083" or as the number 83). */
    static List<String[]> select(String table, Map<String, String> scope) {
        List<String> cols = columns.get(table);
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows.get(table)) {
            boolean match = true;
            for (Map.Entry<String, String> e : scope.entrySet()) {
                int c = cols.indexOf(e.getKey());
                match &= c < 0 || sameId(row[c], String.valueOf(e.getValue()));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** Whether two ids are the same, a client id as "083" or as the number 83. */
    static boolean sameId(String a, String b) {
        return a.replaceFirst("^0+(?=\\d)", "").equalsIgnoreCase(b.replaceFirst("^0+(?=\\d)", ""));
    }

    static String value(String table, String[] row, String column) {
        return row[columns.get(table).indexOf(column)];
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Clears each table (only the chosen tariff's rows where it has one) and inserts its rows. */
    static String importText(Map<String, String> scope, String... tables) {
        return importText(List.of(scope), List.<String[]>of(tables));
    }

    /** The same for several groups of tables, each with its own scope, in one reply. */
    static String importText(List<Map<String, String>> scopes, List<String[]> tables) {
        List<String> lines = new ArrayList<>();
        List<String> block = new ArrayList<>();
        for (int i = 0; i < scopes.size(); i++) {
            Map<String, String> scope = scopes.get(i);
            for (String table : tables.get(i)) {
                List<String> cols = columns.get(table);
                lines.add(scope.containsKey("tariff_id") && cols.contains("tariff_id")
                        ? "CLEARTARIFF\t" + table + "\t" + scope.get("tariff_id") : "CLEAR\t" + table);
                block.add("\u0007" + table + "\t" + String.join("\t", cols));
                for (String[] row : select(table, scope)) {
                    block.add(String.join("\t", row));
                }
            }
        }
        lines.add("INSERTHERE\t" + block.size());
        lines.addAll(block);
        return "meta\tDMS\t" + lines.size() + "\n" + String.join("\n", lines) + "\n";
    }

    private static void dms(HttpExchange ex) throws IOException {
        lastHeaders = ex.getRequestHeaders();
        String[] path = ex.getRequestURI().getPath().substring("/v2/nsidms/".length()).split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path[0].equals("EstimatePhotos")) {
            estimatePhotos(ex, path);
            return;
        }
        for (Route route : stackRoutes) {
            if (route.answer(ex, path, q, Map.of())) {
                return;
            }
        }
        if (path[0].equals("Blank")) {
            send(ex, 200, "text/html; charset=utf-8", "meta\tDMS\t0\n");
            return;
        }
        if (path[0].equals("AuthenticateUser")) {
            signIn(ex);
            return;
        }
        if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("authToken")))) {
            send(ex, 401, "text/html; charset=utf-8", "Not signed in\n");
            return;
        }
        // The chosen client, facility, location and bill-to, under the names the tables use
        Map<String, String> scope = new HashMap<>();
        for (String c : new String[]{"ClientID", "client_id"}) scope.put(c, q.get("ClientID"));
        for (String c : new String[]{"FacilityID", "vendor_id"}) scope.put(c, q.get("FacilityID"));
        for (String c : new String[]{"LocationID", "depot_id"}) scope.put(c, q.get("LocationID"));
        // Bill-to 0 is the app's "<all clients>": no bill-to scope
        for (String c : new String[]{"BillToCID", "BillToClientID", "bill_to_id"}) if (!"0".equals(q.get("BillToID"))) scope.put(c, q.get("BillToID"));
        List<String[]> location = select("user_locations", scope);
        String reply;
        if (path[0].equals("ServiceVersionCheck")) {
            reply = importText(scope, "tariff_latest_version");
        } else if (path[0].equals("TariffVersionCheck")) {
            List<String[]> latest = select("tariff_latest_version", scope);
            reply = "meta\tDMS\t" + (3 + latest.size()) + "\nCLEAR\tinfo\nINSERTHERE\t" + (1 + latest.size()) + "\n\u0007info\t_id\ttariff_id\ttariff_version\n"
                    + (latest.isEmpty() ? "" : "1\t" + latest.get(0)[0] + "\t" + latest.get(0)[1] + "\n");
        } else if (updates.containsKey(path[0]) && !location.isEmpty()) {
            // The app keeps one data version per location for all four areas, so each area's update
            // sends every area's tables (the inspection tables by the inspection tariff); for
            // "<all clients>" the app keeps tariff 0, so bill-to 0 gets tariff 0's tables
            List<Map<String, String>> scopes = new ArrayList<>();
            List<String[]> tables = new ArrayList<>();
            for (Map.Entry<String, String[]> area : updates.entrySet()) {
                Map<String, String> s = new HashMap<>(scope);
                s.put("tariff_id", "0".equals(q.get("BillToID")) ? "0"
                        : value("user_locations", location.get(0), area.getKey().equals("InspectionUpdate") ? "InspectionTariffID" : "TariffID"));
                scopes.add(s);
                tables.add(area.getValue());
            }
            reply = importText(scopes, tables);
        } else {
            for (Route route : dmsRoutes) {
                if (route.answer(ex, path, q, scope)) {
                    return;
                }
            }
            send(ex, 404, "text/html; charset=utf-8", "Not found\n");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", reply);
    }

    /** Checks the Cookie's username and password; returns the user's locations, the mechanics and the client's gates. */
    private static void signIn(HttpExchange ex) throws IOException {
        Map<String, String> cookie = new HashMap<>();
        for (String pair : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";")) {
            String[] kv = pair.split("=", 2);
            cookie.put(kv[0].trim(), kv.length > 1 ? kv[1] : "");
        }
        List<String[]> user = select("users", Map.of("UserID", String.valueOf(cookie.get("username"))));
        if (user.isEmpty() || !user.get(0)[1].equals(cookie.get("password"))) {
            send(ex, 200, "text/html; charset=utf-8", "Invalid username or password\n");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        ex.getResponseHeaders().add("authToken", token);
        // The gate names of the user's client come along: UserLocations offers them before any update
        Map<String, String> scope = new HashMap<>(Map.of("UserID", user.get(0)[0]));
        for (String[] row : select("user_locations", scope)) {
            scope.put("ClientID", value("user_locations", row, "ClientID"));
        }
        send(ex, 200, "text/html; charset=utf-8", importText(scope, "user_locations", "mechanic", "gate_name"));
    }

    /** ServiceHolder's EstimatePhotos/{client}/{vendor}/{depot}/{billTo}/{estimate}, for a known UserID. */
    private static void estimatePhotos(HttpExchange ex, String[] path) throws IOException {
        Map<String, Object> status = new LinkedHashMap<>();
        Map<String, Object> photos = new LinkedHashMap<>();
        List<Map<String, String>> list = new ArrayList<>();
        if (path.length != 6 || select("users", Map.of("UserID", String.valueOf(ex.getRequestHeaders().getFirst("UserID")))).isEmpty()) {
            status.put("Status", "Error");
            status.put("StatusMsg", "Unknown user or estimate");
        } else {
            Map<String, String> scope = Map.of("ClientID", path[1], "FacilityID", path[2], "LocationID", path[3],
                    "BillToID", path[4], "estimate_number", path[5]);
            for (String[] row : select("estimate_photos", scope)) {
                list.add(Map.of("LineNumber", value("estimate_photos", row, "line_number"),
                        "PhotoUrl", "https://mobile-legacy.example/v2/nsidms/Photos/" + value("estimate_photos", row, "file")));
            }
            status.put("Status", "Success");
            status.put("StatusMsg", list.size() + " photos");
        }
        photos.put("Photos", list);
        photos.put("PhotoCount", list.size());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("EstimatePhotosResponse", photos);
        reply.put("EstimatePhotosStatus", status);
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(reply));
    }

    /** The gate API: Basic auth of an api user, then gate/equipment/history/{clientId}/{unitId}. */
    private static void gateApi(HttpExchange ex) throws IOException {
        lastHeaders = ex.getRequestHeaders();
        String[] path = ex.getRequestURI().getPath().substring("/api/v1.0/".length()).split("/");
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        boolean known = false;
        for (String[] user : rows.get("api_users")) {
            known |= auth.equals("Basic " + Base64.getEncoder().encodeToString((user[0] + ":" + user[1]).getBytes(StandardCharsets.UTF_8)));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("date", now());
        int code = 200;
        if (!known) {
            code = 401;
            reply.put("text", "Unauthorized");
        } else if (String.join("/", path).matches("gate/equipment/history/[^/]+/[^/]+")) {
            // A unit of the client's (a DMS unit or a gate API one), its statuses newest first
            List<Map<String, Object>> history = new ArrayList<>();
            if (!select("units", Map.of("unit_id", path[4], "client_id", path[3])).isEmpty()
                    || !select("gate_units", Map.of("unit_id", path[4], "client_id", path[3])).isEmpty()) {
                List<String[]> statuses = select("unit_history", Map.of("unit_id", path[4]));
                java.util.Collections.reverse(statuses);
                statuses.sort((a, b) -> b[1].compareTo(a[1]));
                for (String[] row : statuses) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("statusDate", row[1]);
                    item.put("statusCode", Short.parseShort(row[2]));
                    item.put("statusDescription", row[3]);
                    item.put("statusUserId", row[4]);
                    item.put("eir", row[5]);
                    history.add(item);
                }
            }
            reply.put("text", history.size() + " statuses");
            reply.put("data", history);
        } else {
            for (Route route : gateRoutes) {
                if (route.answer(ex, path, query(ex.getRequestURI().getRawQuery()), Map.of())) {
                    return;
                }
            }
            code = 404;
            reply.put("text", "Not found");
        }
        reply.put("success", code == 200);
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(reply));
    }

    /** A DMS import reply: each table cleared, then its header and rows in one insert block. */
    static String reply(Object... tablesColsRows) {
        List<String> lines = new ArrayList<>(), block = new ArrayList<>();
        for (int i = 0; i < tablesColsRows.length; i += 3) {
            lines.add("CLEAR\t" + tablesColsRows[i]);
            block.add("\u0007" + tablesColsRows[i] + "\t" + String.join("\t", (String[]) tablesColsRows[i + 1]));
            for (Object row : (List<?>) tablesColsRows[i + 2]) {
                block.add(String.join("\t", (String[]) row));
            }
        }
        lines.add("INSERTHERE\t" + block.size());
        lines.addAll(block);
        return "meta\tDMS\t" + lines.size() + "\n" + String.join("\n", lines) + "\n";
    }

    static List<String[]> one(String... row) {
        List<String[]> list = new ArrayList<>();
        list.add(row);
        return list;
    }

    static final String[] INFO = {"_id", "status", "estimate_number", "message", "unit_number"};

    /** A reply that fills the info table's one row: the status, the (estimate, EIR) number, the message and the unit. */
    static String info(String status, String number, String message, String unit) {
        return reply("info", INFO, one("1", status, number, message, unit));
    }

    /** Reads an export file the app uploads (a "\u0007table\tcolumns" line, then a tab-separated line per row) into tables of column -> value rows. */
    static void readExport(String text, Map<String, List<Map<String, String>>> tables) {
        List<String> cols = null;
        List<Map<String, String>> table = null;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("\u0007")) {
                List<String> head = Arrays.asList(line.substring(1).split("\t", -1));
                cols = head.subList(1, head.size());
                table = new ArrayList<>();
                tables.put(head.get(0), table);
            } else if (table != null && !line.isEmpty()) {
                String[] values = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cols.size() && i < values.length; i++) {
                    row.put(cols.get(i), values[i]);
                }
                table.add(row);
            }
        }
    }

    /** The request body, one char per byte (ISO-8859-1), so that part offsets are byte offsets. */
    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** One part of a multipart/form-data request: its field name, its file name (null for a plain field) and its bytes. */
    static final class Part {
        final String name, filename;
        final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data request in their order, from its body as body() reads it. */
    static List<Part> multipart(HttpExchange ex, String body) {
        List<Part> parts = new ArrayList<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            return parts;
        }
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            // The app's field names may carry ";size=N" inside the quotes; the name ends before it
            Matcher name = Pattern.compile("\\bname=\"([^\";]*)").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            parts.add(new Part(name.group(1), file.find() ? file.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    /** The named part, or null. */
    static Part part(List<Part> parts, String name) {
        for (Part part : parts) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
