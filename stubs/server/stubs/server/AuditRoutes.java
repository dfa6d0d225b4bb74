/*
 * Stand-in for the DMS server's equipment audit (not the real server): EquipAudit/?ClientID&EquipID
 * looks the unit up in the units table of stubs/seed.tsv and replies in the info table: status
 * auditpass (known unit) or auditfail, message match or nomatch (the unit's client against
 * ClientID), unit_number the name of the unit's client.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class AuditRoutes implements StandInServer.Route {
    @Override
    public boolean answer(HttpExchange ex, String[] path, Map<String, String> query, Map<String, String> scope) throws IOException {
        if (!path[0].equals("EquipAudit")) {
            return false;
        }
        List<String[]> unit = StandInServer.select("units", Map.of("unit_id", String.valueOf(query.get("EquipID"))));
        String status = unit.isEmpty() ? "auditfail" : "auditpass";
        String client = unit.isEmpty() ? "" : StandInServer.value("units", unit.get(0), "client_id");
        List<String[]> owner = StandInServer.select("user_locations", Map.of("ClientID", client));
        String ownerName = owner.isEmpty() ? "" : StandInServer.value("user_locations", owner.get(0), "UserCompanyName");
        String match = !unit.isEmpty() && StandInServer.sameId(client, String.valueOf(query.get("ClientID"))) ? "match" : "nomatch";
        StandInServer.send(ex, 200, "text/html; charset=utf-8", StandInServer.info(status, "", match, ownerName));
        return true;
    }
}
