/*
 * Stand-in for the DMS server's registration path (not the real server): ActivateDms/ checks the
 * registration id and the password issued to it (table registrations in stubs/seed.tsv) and
 * replies in the info table: status "completed", or "error" with the reason in message.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class RegistrationRoutes implements StandInServer.Route {
    @Override
    public boolean answer(HttpExchange ex, String[] path, Map<String, String> query, Map<String, String> scope) throws IOException {
        if (!path[0].equals("ActivateDms")) {
            return false;
        }
        List<String[]> found = StandInServer.select("registrations", Map.of("reg_id", String.valueOf(query.get("RegID"))));
        boolean ok = !found.isEmpty() && StandInServer.value("registrations", found.get(0), "password").equals(query.get("Password"));
        String message = ok ? "Registration completed for " + StandInServer.value("registrations", found.get(0), "email")
                : found.isEmpty() ? "Unknown registration" : "Invalid password";
        StandInServer.send(ex, 200, "text/html; charset=utf-8", StandInServer.info(ok ? "completed" : "error", "", message, ""));
        return true;
    }
}
