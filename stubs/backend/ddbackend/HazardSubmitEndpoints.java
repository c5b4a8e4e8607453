// Stand-in replacement of the app's backend for local runs and tests: hazard analysis, sign-out, submit of the
// freight bill and the time card, pending clock-outs.
package ddbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

import static ddbackend.DDBackendServer.*;

class HazardSubmitEndpoints {

    static void register(DDBackendServer s) {
        s.register("getDDFbillHazards.pl", r -> {
            JsonObject fb = FreightBillEndpoints.bill(s, r.emp(), r.str("fbid"));
            JsonArray data = new JsonArray();
            for (JsonElement e : fb.getAsJsonArray("hazards")) {
                if (string(e.getAsJsonObject(), "hazard") != null) data.add(e.deepCopy());
            }
            JsonObject reply = ok();
            reply.add("data", data);
            return reply;
        });

        s.register("createDDFbillHazard.pl", r -> {
            JsonObject fb = FreightBillEndpoints.bill(s, r.emp(), r.str("fbid"));
            JsonObject h = new JsonObject();
            h.addProperty("hazardanalid", s.nextId());
            h.addProperty("addedat", ts(now()));
            fb.getAsJsonArray("hazards").add(h);
            JsonObject reply = ok();
            reply.addProperty("hazardAnalId", string(h, "hazardanalid"));
            return reply;
        });

        s.register("udpateDDFbillHazard.pl", r -> {
            JsonObject h = hazard(s, r.emp(), r.str("hazid"))[1];
            if (r.str("hazard") == null) throw new Fail(-30, "Hazard is empty");
            h.addProperty("hazard", r.str("hazard"));
            h.addProperty("plan", r.str("plan") == null ? "" : r.str("plan"));
            return ok();
        });

        s.register("delDDFbillHazard.pl", r -> {
            JsonObject[] found = hazard(s, r.emp(), r.str("hazid"));
            found[0].getAsJsonArray("hazards").remove(found[1]);
            return ok();
        });

        s.register("driverSignout.pl", r -> {
            JsonObject emp = r.emp();
            JsonObject fb = FreightBillEndpoints.bill(s, emp, r.str("fbid"));
            if (FreightBillEndpoints.submitted(fb)) throw new Fail(-30, "Freight bill already submitted");
            LocalDateTime at = parseT10(r.str("signedat"));
            if (at == null) throw new Fail(-30, "Invalid sign-out time");
            if (at.isAfter(now())) throw new Fail(-8, "Signed-out time is later than now");
            fb.addProperty("issignedout", "Y");
            fb.addProperty("isverbalsignout", "Y");
            fb.addProperty("signedoutby", string(emp, "firstname") + " " + string(emp, "lastname"));
            fb.addProperty("signedoutat", ts(at));
            return ok();
        });

        s.register("submitFBill_Enhanced.pl", r -> {
            JsonObject emp = r.emp();
            JsonObject fb = FreightBillEndpoints.bill(s, emp, r.str("fbid"));
            boolean timeCard = "tc".equals(r.str("stype"));
            if (!timeCard && FreightBillEndpoints.submitted(fb)) throw new Fail(-2, "Freight bill already submitted");
            if (!timeCard && !"Y".equals(string(fb, "issignedout"))) throw new Fail(-1, "Not signed out");
            LocalDateTime on = r.str("ondutyTime") != null ? parseT10(r.str("ondutyTime")) : FreightBillEndpoints.onDuty(fb);
            LocalDateTime off = parseT10(r.str("offdutyTime"));
            if ((r.str("ondutyTime") != null && on == null) || (r.str("offdutyTime") != null && off == null)) {
                throw new Fail(-30, "Invalid time");
            }
            if (off != null && off.isAfter(now().plusMinutes(30))) throw new Fail(-6, "Off-duty time is more than 30 minutes ahead");
            if (off != null && on != null && !off.isAfter(on)) throw new Fail(-5, "Off-duty time must be after on-duty time");

            if (timeCard) {
                if (off == null) throw new Fail(-30, "Off-duty time missing");
                fb.addProperty("offdutyat", t10(off));
                return ok();
            }

            LocalDateTime signed = parseT10(r.str("signedat"));
            if (signed != null && signed.isAfter(now())) throw new Fail(-8, "Signed time is later than now");
            LocalDate workDay = parseD(string(fb, "workdt"));
            for (JsonObject row : pendingClockouts(s, string(emp, "empid"))) {
                LocalDate day = parseD(string(row, "workdt"));
                if ("S".equals(string(row, "status")) && day != null && workDay != null && day.isBefore(workDay)) {
                    throw new Fail(-4, "Submit the time card of " + string(row, "workdt") + " first");
                }
            }
            // What the driver entered is kept even when warnings are returned; the warnings see it.
            if (signed != null) fb.addProperty("signedoutat", ts(signed));
            if (on != null) fb.addProperty("ondutyat", t10(on));
            if (off != null) fb.addProperty("offdutyat", t10(off));
            if (r.str("ondutynotes") != null) fb.addProperty("clockinnote", r.str("ondutynotes"));
            for (String k : new String[]{"usertractor", "usertrailer1", "usertrailer2"}) {
                if (r.str(k) != null) fb.addProperty(k, r.str(k));
            }
            JsonArray warnings = FreightBillEndpoints.warnings(s, fb);
            String hash = FreightBillEndpoints.hash(warnings);
            if (warnings.size() > 0 && !hash.equals(r.str("warninghashes"))) {
                fb.addProperty("warninghash", hash);
                JsonObject reply = fail(-3, "Please review the warnings");
                reply.add("valarr", warnings);
                reply.addProperty("errorHash", hash);
                return reply;
            }
            fb.addProperty("status", "S");
            return ok();
        });

        s.register("getPendingClockouts.pl", r -> {
            JsonObject emp = r.emp();
            JsonArray data = new JsonArray();
            for (JsonObject row : pendingClockouts(s, string(emp, "empid"))) data.add(row);
            JsonObject reply = ok();
            reply.add("data", data);
            return reply;
        });
    }

    /** {bill, hazard} of the employee; -30 when not there. */
    static JsonObject[] hazard(DDBackendServer s, JsonObject emp, String hazid) {
        for (JsonElement e : s.arr("freightbills")) {
            JsonObject fb = e.getAsJsonObject();
            JsonObject h = find(fb.getAsJsonArray("hazards"), "hazardanalid", hazid);
            if (h != null && string(emp, "empid").equals(string(fb, "empid"))) return new JsonObject[]{fb, h};
        }
        throw new Fail(-30, "Hazard not found");
    }

    /**
     * DDClockoutPendingBean rows: submitted bills of DD employees without an off-duty time (status S, time card),
     * and bills of confirmed past dispatches not yet submitted (freight bill).
     */
    static java.util.List<JsonObject> pendingClockouts(DDBackendServer s, String empid) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : s.arr("freightbills")) {
            JsonObject fb = e.getAsJsonObject();
            JsonObject d = FreightBillEndpoints.dispatchOf(s, fb);
            LocalDate day = parseD(string(fb, "workdt"));
            if (!empid.equals(string(fb, "empid")) || d == null || day == null) continue;
            boolean timeCard = "S".equals(string(fb, "status")) && "Y".equals(string(d, "isddemp"))
                    && string(fb, "offdutyat") == null;
            boolean openPast = !FreightBillEndpoints.submitted(fb) && day.isBefore(today()) && "C".equals(string(d, "status"));
            if (!timeCard && !openPast) continue;
            JsonObject m = d.getAsJsonObject("makeup");
            JsonObject row = new JsonObject();
            row.addProperty("workdt", string(fb, "workdt"));
            row.addProperty("starttime", string(d, "Y".equals(string(d, "isddemp")) ? "starttime" : "loadtime"));
            for (String k : new String[]{"compcode", "jobnumber", "crewletter", "jobname"}) row.addProperty(k, string(m, k));
            row.addProperty("freightbillid", string(fb, "freightbillid"));
            row.addProperty("status", string(fb, "status"));
            row.add("dispatch", DispatchEndpoints.out(s, d));
            rows.add(row);
        }
        return rows;
    }
}
