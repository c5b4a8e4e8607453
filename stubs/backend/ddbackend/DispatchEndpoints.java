// Stand-in replacement of the app's backend for local runs and tests: dispatch list, confirm/decline, alerts.
package ddbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static ddbackend.DDBackendServer.*;

class DispatchEndpoints {

    static void register(DDBackendServer s) {
        s.register("userDDDispatch.pl", r -> {
            JsonObject emp = r.emp();
            boolean past = r.num("hist", 0) == 1;
            LocalDate today = today();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.arr("dispatches")) {
                JsonObject d = e.getAsJsonObject();
                LocalDate day = parseD(string(d, "workdt"));
                if (!string(emp, "empid").equals(string(d, "empid")) || day == null) continue;
                if (past == day.isBefore(today)) rows.add(d);
            }
            Comparator<JsonObject> byDay = Comparator.comparing(d -> parseD(string(d, "workdt")));
            rows.sort(past ? byDay.reversed() : byDay);
            JsonArray data = new JsonArray();
            for (JsonObject d : rows) data.add(out(s, d));
            JsonObject reply = ok();
            reply.add("data", data);
            for (JsonElement e : s.arr("signoutAlerts")) {
                JsonObject a = e.getAsJsonObject();
                if (string(emp, "empid").equals(string(a, "empId")) && !"Y".equals(string(a, "confirmed"))) {
                    JsonObject alert = copy(a);
                    alert.remove("confirmed");
                    reply.add("soConfirmAlerts", alert);
                    break;
                }
            }
            return reply;
        });

        s.register("confirmDDDispatch.pl", r -> {
            JsonObject d = dispatch(s, r.str("dispid"));
            d.addProperty("status", "C");
            d.addProperty("confirmedat", ts(now()));
            return ok();
        });

        s.register("rejectDDDispatch.pl", r -> {
            JsonObject d = dispatch(s, r.str("dispid"));
            d.addProperty("status", "J");
            d.addProperty("deletereason", r.str("reason"));
            d.addProperty("declinenote", r.str("note"));
            d.addProperty("deletedat", ts(now()));
            return ok();
        });

        s.register("getRejectDispReasons.pl", r -> {
            r.emp();
            JsonObject reply = ok();
            reply.add("data", s.arr("rejectReasons").deepCopy());
            return reply;
        });

        s.register("processSOConfirm.pl", r -> {
            JsonObject a = find(s.arr("signoutAlerts"), "ddusernotifyid", r.str("unid"));
            if (a == null) throw new Fail(-30, "Alert not found");
            a.addProperty("confirmed", "Y");
            return ok();
        });

        Handler ack = r -> {
            JsonObject emp = r.emp();
            JsonObject a = new JsonObject();
            a.addProperty("empid", string(emp, "empid"));
            a.addProperty("unid", r.str("unid"));
            a.addProperty("alertId", r.str("alertId"));
            a.addProperty("script", r.script);
            a.addProperty("at", ts(now()));
            s.arr("acks").add(a);
            return ok();
        };
        s.register("ackDDNotify.pl", ack);
        s.register("ackDDAlert.pl", ack);
        s.register("processSOMsgDeliver.pl", r -> ok());
    }

    static JsonObject dispatch(DDBackendServer s, String id) {
        JsonObject d = find(s.arr("dispatches"), "ddpddispatchid", id);
        if (d == null) throw new Fail(-30, "Dispatch not found");
        return d;
    }

    /** The DDDispatchBean of a stored dispatch, with its freight bill computed. */
    static JsonObject out(DDBackendServer s, JsonObject d) {
        JsonObject o = copy(d);
        o.remove("freightbillid");
        o.remove("declinenote");
        JsonObject fb = find(s.arr("freightbills"), "freightbillid", string(d, "freightbillid"));
        if (fb != null) o.add("fbill", FreightBillEndpoints.out(s, fb));
        return o;
    }
}
