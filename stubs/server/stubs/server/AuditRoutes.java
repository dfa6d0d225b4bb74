/*
 * Stand-in (not the real DMS server) for EquipAudit/: the unit id audit passes when the unit is one
 * of the client's units in the seed data and fails otherwise.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class AuditRoutes implements StandInServer.Route {
    @Override
    public boolean answer(HttpExchange ex, String[] path, Map<String, String> q, Map<String, String> scope) throws IOException {
        if (!path[0].equals("EquipAudit")) {
            return false;
        }
        boolean known = !StandInServer.select("units", Map.of("unit_id", q.get("EquipID"), "client_id", q.get("ClientID"))).isEmpty();
        MonitorRoutes.reply(ex, MonitorRoutes.info(known ? "auditpass" : "auditfail", "",
                "Unit " + q.get("EquipID") + (known ? " found" : " not found"), q.get("EquipID"), ""));
        return true;
    }
}
