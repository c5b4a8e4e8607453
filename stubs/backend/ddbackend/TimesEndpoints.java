// Stand-in replacement of the app's backend for local runs and tests: meals, breaks, down time and the
// non-billable times (training, switching, cleaning), with the overlap checks across them.
package ddbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import static ddbackend.DDBackendServer.*;

class TimesEndpoints {

    /** Kind → {list key on the bill, id key in DDTrainingTimeBean / DDDownTimeBean, overlap code}. */
    static final String[][] KINDS = {
            {"down", "downtimes", "downtimeid", "-10"},
            {"Training", "trainingtimes", "trainingtimeid", "0"},
            {"Switching", "switchingtimes", "switchingtimeid", "-12"},
            {"Cleaning", "cleaningtimes", "cleaningtimeid", "-14"}};

    /** A break is recorded by its start only; it is taken to last this long. */
    static final int BREAK_MINUTES = 15;

    static void register(DDBackendServer s) {
        s.register("updateFBDowntime_new.pl", r -> save(s, r, KINDS[0], r.str("downtimeid")));
        s.register("getDownTimes.pl", r -> list(s, r, KINDS[0]));
        s.register("deleteFBDownTime.pl", r -> delete(s, r, KINDS[0], r.str("downtimeid")));
        for (int i = 1; i < KINDS.length; i++) {
            String[] kind = KINDS[i];
            s.register("updateFB" + kind[0] + "time.pl", r -> save(s, r, kind, r.str("id")));
            s.register("get" + kind[0] + "times.pl", r -> list(s, r, kind));
            s.register("deleteFB" + kind[0] + "Time.pl", r -> delete(s, r, kind, r.str("id")));
        }

        s.register("updateFbMeal.pl", r -> {
            JsonObject fb = FreightBillEndpoints.bill(s, r.emp(), r.str("fbid"));
            int no = r.num("mealno", 0);
            if ((no != 1 && no != 2) || FreightBillEndpoints.submitted(fb)) throw new Fail(-30, "Unable to update meal");
            String st = "meal" + no + "st", end = "meal" + no + "end", roundKey = "meal" + no + "round";
            JsonObject round = find(fb.getAsJsonArray("rounds"), "roundno", string(fb, roundKey));
            if (r.str("stval") == null && r.str("endval") == null) {
                fb.remove(st);
                fb.remove(end);
                fb.remove(roundKey);
                if (round != null) {
                    round.remove(st);
                    round.remove(end);
                    round.addProperty("hasmeal", string(round, "meal1st") != null || string(round, "meal2st") != null ? "Y" : "N");
                }
                return ok();
            }
            String newSt = r.str("stval") != null ? r.str("stval") : string(fb, st);
            String newEnd = r.str("endval") != null ? r.str("endval") : string(fb, end);
            LocalDateTime a = parseT10(newSt), b = parseT10(newEnd);
            if ((newSt != null && a == null) || (newEnd != null && b == null) || (a != null && b != null && !b.isAfter(a))) {
                throw new Fail(-30, "Invalid meal time");
            }
            if (round == null) round = FreightBillEndpoints.currentRound(fb);
            if (newSt != null) fb.addProperty(st, newSt);
            if (newEnd != null) fb.addProperty(end, newEnd);
            if (round != null) {
                fb.addProperty(roundKey, string(round, "roundno"));
                round.addProperty("hasmeal", "Y");
                if (newSt != null) round.addProperty(st, newSt);
                if (newEnd != null) round.addProperty(end, newEnd);
            }
            return ok();
        });

        s.register("updateFbBreak.pl", r -> {
            JsonObject fb = FreightBillEndpoints.bill(s, r.emp(), r.str("fbid"));
            int no = r.num("breakno", 0);
            if ((no != 1 && no != 2) || FreightBillEndpoints.submitted(fb)) throw new Fail(-30, "Unable to update break");
            String st = "break" + no + "st", roundKey = "break" + no + "round";
            JsonObject round = find(fb.getAsJsonArray("rounds"), "roundno", string(fb, roundKey));
            if (r.str("stval") == null) {
                fb.remove(st);
                fb.remove(roundKey);
                if (round != null) {
                    round.remove(st);
                    round.addProperty("hasbreak", string(round, "break1st") != null || string(round, "break2st") != null ? "Y" : "N");
                }
                return ok();
            }
            if (parseT10(r.str("stval")) == null) throw new Fail(-30, "Invalid break time");
            if (round == null) round = FreightBillEndpoints.currentRound(fb);
            fb.addProperty(st, r.str("stval"));
            if (round != null) {
                fb.addProperty(roundKey, string(round, "roundno"));
                round.addProperty("hasbreak", "Y");
                round.addProperty(st, r.str("stval"));
            }
            return ok();
        });
    }

    static JsonObject list(DDBackendServer s, Req r, String[] kind) {
        JsonObject fb = FreightBillEndpoints.bill(s, r.emp(), r.str("fbid"));
        JsonObject reply = ok();
        reply.add("data", fb.getAsJsonArray(kind[1]).deepCopy());
        return reply;
    }

    static JsonObject delete(DDBackendServer s, Req r, String[] kind, String id) {
        JsonObject emp = r.emp();
        for (JsonElement e : s.arr("freightbills")) {
            JsonObject fb = e.getAsJsonObject();
            JsonObject row = find(fb.getAsJsonArray(kind[1]), kind[2], id);
            if (row != null && string(emp, "empid").equals(string(fb, "empid"))) {
                if (FreightBillEndpoints.submitted(fb)) throw new Fail(-5, "Freight bill already submitted");
                fb.getAsJsonArray(kind[1]).remove(row);
                return ok();
            }
        }
        throw new Fail(-30, "Record not found");
    }

    /** Add (id null) or update a time entry, with the -5…-14 checks. */
    static JsonObject save(DDBackendServer s, Req r, String[] kind, String id) {
        JsonObject emp = r.emp();
        JsonObject fb = id == null ? FreightBillEndpoints.bill(s, emp, r.str("fbid")) : null;
        JsonObject row = null;
        if (id != null) {
            for (JsonElement e : s.arr("freightbills")) {
                JsonObject candidate = find(e.getAsJsonObject().getAsJsonArray(kind[1]), kind[2], id);
                if (candidate != null && string(emp, "empid").equals(string(e.getAsJsonObject(), "empid"))) {
                    row = candidate;
                    fb = e.getAsJsonObject();
                }
            }
            if (row == null) throw new Fail(-30, "Record not found");
        }
        if (FreightBillEndpoints.submitted(fb)) throw new Fail(-5, "Unable to add record: freight bill submitted");
        LocalDateTime st = parseT10(r.str("stval"));
        LocalDateTime end = parseT10(r.str("endval"));
        if (st == null) throw new Fail(-6, "Invalid start time");
        if (end == null) throw new Fail(-7, "Invalid end time");
        if (!end.isAfter(st)) throw new Fail(-8, "End must be later than start");
        if (r.str("notes") == null) throw new Fail(-9, "Notes required");
        for (JsonElement e : fb.getAsJsonArray(kind[1])) {
            JsonObject o = e.getAsJsonObject();
            if (o != row && st.equals(parseT10(string(o, "starttime"))) && end.equals(parseT10(string(o, "endtime")))) {
                throw new Fail(-11, "An identical record exists");
            }
        }
        for (String[] other : KINDS) {
            if (other[3].equals("0")) continue;
            for (JsonElement e : fb.getAsJsonArray(other[1])) {
                JsonObject o = e.getAsJsonObject();
                if (o != row && overlaps(st, end, parseT10(string(o, "starttime")), parseT10(string(o, "endtime")))) {
                    throw new Fail(Integer.parseInt(other[3]), "Overlaps an existing " + other[0] + " time");
                }
            }
        }
        for (int n = 1; n <= 2; n++) {
            LocalDateTime mealSt = parseT10(string(fb, "meal" + n + "st"));
            LocalDateTime breakSt = parseT10(string(fb, "break" + n + "st"));
            if (overlaps(st, end, mealSt, parseT10(string(fb, "meal" + n + "end")))
                    || overlaps(st, end, breakSt, breakSt == null ? null : breakSt.plusMinutes(BREAK_MINUTES))) {
                throw new Fail(-13, "Overlaps a meal or break");
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty(kind[2], s.nextId());
            fb.getAsJsonArray(kind[1]).add(row);
        }
        row.addProperty("starttime", r.str("stval"));
        row.addProperty("endtime", r.str("endval"));
        row.addProperty("note", r.str("notes"));
        if ("N".equals(string(fb, "status"))) fb.addProperty("status", "O");
        return ok();
    }

    static boolean overlaps(LocalDateTime st, LocalDateTime end, LocalDateTime oSt, LocalDateTime oEnd) {
        return oSt != null && oEnd != null && st.isBefore(oEnd) && oSt.isBefore(end);
    }
}
