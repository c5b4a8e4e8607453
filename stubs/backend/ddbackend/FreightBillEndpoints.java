// Stand-in replacement of the app's backend for local runs and tests: freight bill, rounds, notes, scale tags,
// clock-in; also the freight-bill reply (summary and validations computed from the stored bill).
package ddbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Locale;

import static ddbackend.DDBackendServer.*;

class FreightBillEndpoints {

    static final String[] ROUND_TIMES = {"srcarrival", "srcload", "srcdepart", "dstarrival", "dstdepart"};
    static final String[] INTERNAL = {"empid", "hazards", "ondutyat", "offdutyat", "usertractor", "usertrailer1",
            "usertrailer2", "warninghash"};

    static void register(DDBackendServer s) {
        s.register("userDDDispFBill.pl", r -> {
            JsonObject fb = bill(s, r.emp(), r.str("fbid"));
            JsonObject reply = ok();
            reply.add("data", out(s, fb));
            return reply;
        });

        s.register("createFbRound.pl", r -> {
            JsonObject emp = r.emp();
            JsonObject fb = find(s.arr("freightbills"), "freightbillid", r.str("fbid"));
            if (fb == null || !string(emp, "empid").equals(string(fb, "empid"))) throw new Fail(-1, "Freight bill not found");
            JsonObject round = addRound(s, fb);
            return fail(Integer.parseInt(string(round, "roundno")), "Round created");
        });

        s.register("createEarlyStRound.pl", r -> {
            JsonObject fb = bill(s, r.emp(), r.str("fbid"));
            if (parseT10(r.str("start")) == null) throw new Fail(-30, "Invalid start time");
            JsonObject round = addRound(s, fb);
            round.addProperty("srcarrival", r.str("start"));
            round.addProperty("notes", r.str("notes"));
            return ok();
        });

        s.register("updateFbRoundMaster.pl", r -> {
            JsonObject emp = r.emp();
            Object[] found = round(s, emp, r.str("fbrid"));
            JsonObject fb = (JsonObject) found[0];
            JsonObject round = (JsonObject) found[1];
            if (submitted(fb)) throw new Fail(-30, "Freight bill already submitted");
            JsonObject changed = copy(round);
            for (String k : ROUND_TIMES) {
                if (!r.p.has(k)) continue;
                String v = r.str(k);
                if (v == null) changed.remove(k);
                else if (parseT10(v) == null) throw new Fail(-30, "Invalid time for " + k);
                else changed.addProperty(k, v);
            }
            LocalDateTime last = null;
            for (String k : ROUND_TIMES) {
                LocalDateTime t = parseT10(string(changed, k));
                if (t == null) continue;
                if (last != null && t.isBefore(last)) throw new Fail(-30, "Times are out of order (" + k + ")");
                last = t;
            }
            for (String k : new String[]{"srcstandby", "dststandby", "tons", "loadnum"}) {
                if (!r.p.has(k)) continue;
                String v = r.str(k);
                if (v == null) {
                    changed.remove(k);
                    continue;
                }
                try {
                    double n = Double.parseDouble(v);
                    if (n < 0 || (k.equals("loadnum") && (n < 1 || n > 999))) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    throw new Fail(-30, "Invalid value for " + k);
                }
                changed.addProperty(k, v);
            }
            if (r.p.has("scaletagno")) {
                if (r.str("scaletagno") == null) changed.remove("scaletagno");
                else changed.addProperty("scaletagno", r.str("scaletagno"));
            }
            if (r.str("hastoll") != null) {
                changed.addProperty("hastoll", r.str("hastoll").equals("1") || r.str("hastoll").equalsIgnoreCase("Y") ? "Y" : "N");
            }
            for (String k : changed.keySet().toArray(new String[0])) round.add(k, changed.get(k));
            for (String k : round.keySet().toArray(new String[0])) if (!changed.has(k)) round.remove(k);
            if ("N".equals(string(fb, "status"))) fb.addProperty("status", "O");
            return r.str("dstdepart") != null ? fail(1, "Round completed") : ok();
        });

        s.register("deleteFbRound.pl", r -> {
            JsonObject emp = r.emp();
            String id = r.str("fbrid") != null ? r.str("fbrid") : r.str("fbroundid") != null ? r.str("fbroundid") : r.str("val");
            Object[] found = round(s, emp, id);
            JsonObject fb = (JsonObject) found[0];
            JsonArray rounds = fb.getAsJsonArray("rounds");
            boolean wasCurrent = "Y".equals(string((JsonObject) found[1], "iscurrent"));
            rounds.remove((JsonObject) found[1]);
            for (int i = 0; i < rounds.size(); i++) {
                rounds.get(i).getAsJsonObject().addProperty("roundno", String.valueOf(i + 1));
            }
            if (wasCurrent && rounds.size() > 0) rounds.get(rounds.size() - 1).getAsJsonObject().addProperty("iscurrent", "Y");
            return ok();
        });

        s.register("markEmpInrange.pl", r -> {
            JsonObject emp = r.emp();
            for (JsonElement e : s.arr("freightbills")) {
                JsonObject fb = e.getAsJsonObject();
                if (string(emp, "empid").equals(string(fb, "empid")) && !submitted(fb)) fb.addProperty("isempoor", 0);
            }
            return ok();
        });

        s.register("updateFbRoundNotes.pl", r -> {
            JsonObject round = (JsonObject) round(s, r.emp(), r.str("fbrid"))[1];
            round.addProperty("notes", r.str("notes"));
            return ok();
        });

        s.register("updateFbNotes.pl", r -> {
            JsonObject fb = bill(s, r.emp(), r.str("fbid"));
            fb.addProperty("notes", r.str("notes"));
            return ok();
        });

        s.register("userDDFBNotes.pl", r -> {
            JsonObject fb = bill(s, r.emp(), r.str("fbid"));
            JsonArray notes = notes(fb);
            JsonArray newestFirst = new JsonArray();
            for (int i = notes.size() - 1; i >= 0; i--) newestFirst.add(notes.get(i));
            JsonObject reply = ok();
            reply.add("data", newestFirst);
            return reply;
        });

        s.register("editFbNotes.pl", r -> {
            JsonObject emp = r.emp();
            String oper = r.str("oper");
            if ("add".equals(oper)) {
                JsonObject fb = bill(s, emp, r.str("fbid"));
                if (r.str("notes") == null) throw new Fail(-30, "Note is empty");
                JsonObject n = new JsonObject();
                n.addProperty("fbnotesid", s.nextId());
                n.addProperty("notes", r.str("notes"));
                n.addProperty("createdat", now().format(NOTE));
                n.addProperty("createdby", string(emp, "firstname") + " " + string(emp, "lastname"));
                n.addProperty("empid", string(emp, "empid"));
                n.addProperty("contextname", r.str("cname"));
                n.addProperty("contextnumber", r.str("cnum"));
                fb.getAsJsonArray("noteList").add(n);
                return fail(Integer.parseInt(string(n, "fbnotesid")), "Note added");
            }
            JsonObject fb = null;
            JsonObject note = null;
            for (JsonElement e : s.arr("freightbills")) {
                JsonObject n = find(e.getAsJsonObject().getAsJsonArray("noteList"), "fbnotesid", r.str("fbnid"));
                if (n != null) {
                    fb = e.getAsJsonObject();
                    note = n;
                }
            }
            if (note == null || !string(emp, "empid").equals(string(note, "empid"))) throw new Fail(-30, "Note not found");
            if ("del".equals(oper)) {
                fb.getAsJsonArray("noteList").remove(note);
            } else if ("edit".equals(oper) && r.str("notes") != null) {
                note.addProperty("notes", r.str("notes"));
            } else {
                throw new Fail(-30, "Unknown operation");
            }
            return ok();
        });

        s.register("uploadFBillImage_ocr.pl", r -> {
            JsonObject emp = r.emp(-3);
            JsonObject fb = bill(s, emp, r.str("fbid"));
            if (!isImage(r.file)) throw new Fail(-1, "Image unreadable, please retake");
            String name = "fb" + string(fb, "freightbillid") + "_" + s.nextId() + ".jpg";
            s.files.put(name, r.file);
            JsonObject tag = new JsonObject();
            tag.addProperty("fbimageid", s.nextId());
            tag.addProperty("imgurl", s.webUrl() + "images/" + name);
            tag.addProperty("caption", r.str("caption") != null ? r.str("caption") : r.str("imagetype"));
            tag.addProperty("imagetype", r.str("imagetype"));
            tag.addProperty("file", name);
            fb.getAsJsonArray("scaletags").add(tag);
            JsonObject reply = fail(1, "Uploaded");
            reply.addProperty("data", name);
            return reply;
        });

        s.register("deleteScaleTag.pl", r -> {
            JsonObject emp = r.emp();
            for (JsonElement e : s.arr("freightbills")) {
                JsonObject fb = e.getAsJsonObject();
                JsonObject tag = find(fb.getAsJsonArray("scaletags"), "fbimageid", r.str("id"));
                if (tag != null && string(emp, "empid").equals(string(fb, "empid"))) {
                    fb.getAsJsonArray("scaletags").remove(tag);
                    return ok();
                }
            }
            throw new Fail(-30, "Image not found");
        });

        s.register("updateClockinUser.pl", r -> {
            JsonObject fb = bill(s, r.emp(), r.str("fbid"));
            if (parseT10(r.str("val")) == null) throw new Fail(-30, "Invalid clock-in time");
            fb.addProperty("clockinuser", r.str("val"));
            if (r.str("note") != null) fb.addProperty("clockinnote", r.str("note"));
            fb.addProperty("diduserclockin", "Y");
            return ok();
        });

        s.register("updateClockinNote.pl", r -> {
            bill(s, r.emp(), r.str("fbid")).addProperty("clockinnote", r.str("note"));
            return ok();
        });

        s.register("updateClockinUserConfirm.pl", r -> {
            JsonObject fb = bill(s, r.emp(), r.str("fbid"));
            fb.addProperty("clockinuser", string(fb, "clockinsys"));
            fb.addProperty("diduserclockin", "Y");
            return ok();
        });
    }

    // ---------------------------------------------------------------- lookups

    /** The employee's freight bill; -30 when it is not there. */
    static JsonObject bill(DDBackendServer s, JsonObject emp, String fbid) {
        JsonObject fb = find(s.arr("freightbills"), "freightbillid", fbid);
        if (fb == null || !string(emp, "empid").equals(string(fb, "empid"))) throw new Fail(-30, "Freight bill not found");
        return fb;
    }

    /** {bill, round} for a round id of the employee; -30 when not there. */
    static Object[] round(DDBackendServer s, JsonObject emp, String fbrid) {
        for (JsonElement e : s.arr("freightbills")) {
            JsonObject fb = e.getAsJsonObject();
            JsonObject round = find(fb.getAsJsonArray("rounds"), "fbroundid", fbrid);
            if (round != null && string(emp, "empid").equals(string(fb, "empid"))) return new Object[]{fb, round};
        }
        throw new Fail(-30, "Round not found");
    }

    static JsonObject dispatchOf(DDBackendServer s, JsonObject fb) {
        return find(s.arr("dispatches"), "ddpddispatchid", string(fb, "ddpddispatchid"));
    }

    static boolean submitted(JsonObject fb) {
        return "S".equals(string(fb, "status")) || "P".equals(string(fb, "status"));
    }

    static JsonObject currentRound(JsonObject fb) {
        JsonArray rounds = fb.getAsJsonArray("rounds");
        JsonObject current = find(rounds, "iscurrent", "Y");
        return current != null || rounds.size() == 0 ? current : rounds.get(rounds.size() - 1).getAsJsonObject();
    }

    static JsonObject addRound(DDBackendServer s, JsonObject fb) {
        JsonArray rounds = fb.getAsJsonArray("rounds");
        for (JsonElement e : rounds) e.getAsJsonObject().addProperty("iscurrent", "N");
        JsonObject round = new JsonObject();
        round.addProperty("fbroundid", s.nextId());
        round.addProperty("freightbillid", string(fb, "freightbillid"));
        round.addProperty("roundno", String.valueOf(rounds.size() + 1));
        round.addProperty("iscurrent", "Y");
        round.addProperty("createdat", ts(now()));
        round.addProperty("srcstandby", "0");
        round.addProperty("dststandby", "0");
        round.addProperty("hastoll", "N");
        round.addProperty("hasmeal", "N");
        round.addProperty("hasbreak", "N");
        rounds.add(round);
        if ("N".equals(string(fb, "status"))) fb.addProperty("status", "O");
        return round;
    }

    static boolean isImage(byte[] b) {
        return b != null && b.length > 3 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8)
                || (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'));
    }

    // ---------------------------------------------------------------- the reply

    /** The DDFreightBill reply: stored bill without internal keys, plus summaryData and valarr. */
    static JsonObject out(DDBackendServer s, JsonObject fb) {
        JsonObject o = copy(fb);
        for (String k : INTERNAL) o.remove(k);
        JsonArray warnings = warnings(s, fb);
        JsonArray rounds = o.getAsJsonArray("rounds");
        for (JsonElement e : rounds) {
            JsonObject round = e.getAsJsonObject();
            JsonArray mine = new JsonArray();
            for (JsonElement w : warnings) {
                if (string(round, "fbroundid").equals(string(w.getAsJsonObject(), "fbroundid"))) mine.add(w.deepCopy());
            }
            round.add("valarr", mine);
        }
        JsonObject current = find(rounds, "iscurrent", "Y");
        o.addProperty("noofrounds", String.valueOf(rounds.size()));
        if (current != null) o.addProperty("currround", string(current, "roundno"));
        o.add("noteList", notes(fb));
        JsonArray tags = new JsonArray();
        for (JsonElement e : fb.getAsJsonArray("scaletags")) {
            JsonObject t = copy(e.getAsJsonObject());
            t.remove("imagetype");
            t.remove("file");
            tags.add(t);
        }
        o.add("scaletags", tags);
        o.add("valarr", warnings);
        o.add("summaryData", summary(s, fb));
        return o;
    }

    /** DDFBNotesBean list: canedit "Y" only for the bill owner's own notes. */
    static JsonArray notes(JsonObject fb) {
        JsonArray out = new JsonArray();
        for (JsonElement e : fb.getAsJsonArray("noteList")) {
            JsonObject n = copy(e.getAsJsonObject());
            n.addProperty("canedit", string(fb, "empid").equals(string(n, "empid")) ? "Y" : "N");
            n.remove("empid");
            out.add(n);
        }
        return out;
    }

    static LocalDateTime onDuty(JsonObject fb) {
        LocalDateTime t = parseT10(string(fb, "ondutyat"));
        if (t == null) t = parseT10(string(fb, "clockinuser"));
        return t != null ? t : parseT10(string(fb, "clockinsys"));
    }

    static long minutes(String from, String to) {
        LocalDateTime a = parseT10(from), b = parseT10(to);
        return a == null || b == null || b.isBefore(a) ? 0 : Duration.between(a, b).toMinutes();
    }

    static long spanMinutes(JsonArray entries) {
        long total = 0;
        for (JsonElement e : entries) {
            total += minutes(string(e.getAsJsonObject(), "starttime"), string(e.getAsJsonObject(), "endtime"));
        }
        return total;
    }

    static String dur(long minutes) {
        return minutes <= 0 ? "0" : String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /** First arrival and last depart over the rounds (null when absent). */
    static LocalDateTime[] workSpan(JsonObject fb) {
        LocalDateTime first = null, last = null;
        for (JsonElement e : fb.getAsJsonArray("rounds")) {
            for (String k : ROUND_TIMES) {
                LocalDateTime t = parseT10(string(e.getAsJsonObject(), k));
                if (t == null) continue;
                if (first == null || t.isBefore(first)) first = t;
                if (last == null || t.isAfter(last)) last = t;
            }
        }
        return new LocalDateTime[]{first, last};
    }

    static JsonObject summary(DDBackendServer s, JsonObject fb) {
        JsonObject d = dispatchOf(s, fb);
        boolean ddemp = "Y".equals(string(d, "isddemp"));
        JsonArray rounds = fb.getAsJsonArray("rounds");
        BigDecimal tons = BigDecimal.ZERO;
        long standby = 0;
        String jobFinish = "";
        for (JsonElement e : rounds) {
            JsonObject round = e.getAsJsonObject();
            try {
                if (string(round, "tons") != null) tons = tons.add(new BigDecimal(string(round, "tons")));
            } catch (NumberFormatException ignored) {
                // not a number: not counted
            }
            standby += num(string(round, "srcstandby")) + num(string(round, "dststandby"));
            if (string(round, "dstdepart") != null) jobFinish = hm(parseT10(string(round, "dstdepart")));
        }
        long meals = minutes(string(fb, "meal1st"), string(fb, "meal1end")) + minutes(string(fb, "meal2st"), string(fb, "meal2end"));
        long nonBillable = spanMinutes(fb.getAsJsonArray("trainingtimes")) + spanMinutes(fb.getAsJsonArray("switchingtimes"))
                + spanMinutes(fb.getAsJsonArray("cleaningtimes"));
        LocalDateTime[] span = workSpan(fb);
        LocalDateTime on = onDuty(fb);
        LocalDateTime off = parseT10(string(fb, "offdutyat"));
        LocalDateTime from = on != null ? on : span[0];
        LocalDateTime to = off != null ? off : span[1];
        long total = from == null || to == null || to.isBefore(from) ? 0 : Duration.between(from, to).toMinutes() - meals;
        long billable = span[0] == null ? 0 : Duration.between(span[0], span[1]).toMinutes() - nonBillable;

        JsonObject o = new JsonObject();
        o.addProperty("isddemp", ddemp ? "Y" : "N");
        o.addProperty("totmins", String.valueOf(Math.max(total, 0)));
        o.addProperty("tothrs", dur(total));
        o.addProperty("totbillhrs", dur(billable));
        o.addProperty("norounds", String.valueOf(rounds.size()));
        o.addProperty("tottons", tons.stripTrailingZeros().toPlainString());
        o.addProperty("ondutytime", hm(on));
        o.addProperty("offdutytime", hm(off));
        String start = string(d, ddemp ? "starttime" : "loadtime");
        o.addProperty("dispatchtime", start != null && start.matches("\\d{4}")
                ? hm(today().atTime(Integer.parseInt(start.substring(0, 2)), Integer.parseInt(start.substring(2)))) : start);
        o.addProperty("mealtime", dur(minutes(string(fb, "meal1st"), string(fb, "meal1end"))));
        o.addProperty("meal2time", dur(minutes(string(fb, "meal2st"), string(fb, "meal2end"))));
        o.addProperty("downtime", dur(spanMinutes(fb.getAsJsonArray("downtimes"))));
        o.addProperty("nonbillablehrs", dur(nonBillable));
        o.addProperty("totstandbytime", dur(standby));
        o.addProperty("jobfinishtime", jobFinish);
        o.addProperty("yardLastArrival", "");
        o.addProperty("notes", string(fb, "notes"));
        o.addProperty("isrefreshpending", 0);
        o.addProperty("truckchangealert", "Y".equals(string(d, "isnewtruck")) && !submitted(fb) ? 1 : 0);
        o.addProperty("hasAttachments", fb.getAsJsonArray("scaletags").size() > 0 ? 1 : 0);
        for (String k : new String[]{"usertractor", "usertrailer1", "usertrailer2"}) {
            if (string(fb, k) != null) o.addProperty(k, string(fb, k));
        }
        return o;
    }

    private static long num(String v) {
        try {
            return v == null ? 0 : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The bill's validation warnings (DDFBRoundValidateBean): per finished round the missing times, tonnage and
     * scale tag; per bill (put on the last round) a missing scale-tag image, meals for DD employees over 5/10 h of
     * work, and a missing hazard analysis.
     */
    static JsonArray warnings(DDBackendServer s, JsonObject fb) {
        JsonArray out = new JsonArray();
        JsonArray rounds = fb.getAsJsonArray("rounds");
        boolean hauled = false;
        for (JsonElement e : rounds) {
            JsonObject round = e.getAsJsonObject();
            hauled |= string(round, "tons") != null;
            boolean finished = string(round, "dstdepart") != null || !"Y".equals(string(round, "iscurrent"));
            if (!finished) continue;
            String n = "Round " + string(round, "roundno") + ": ";
            for (String k : new String[]{"srcarrival", "srcdepart", "dstarrival", "dstdepart"}) {
                if (string(round, k) == null) warn(out, fb, round, k, n + k + " time is missing");
            }
            if (string(round, "tons") == null) warn(out, fb, round, "tonnage", n + "tonnage is missing");
            if (string(round, "scaletagno") == null) warn(out, fb, round, "scaletag", n + "scale tag number is missing");
        }
        JsonObject last = rounds.size() > 0 ? rounds.get(rounds.size() - 1).getAsJsonObject() : null;
        boolean tagImage = false;
        for (JsonElement e : fb.getAsJsonArray("scaletags")) {
            tagImage |= "Scale Tag".equalsIgnoreCase(string(e.getAsJsonObject(), "imagetype"));
        }
        if (hauled && !tagImage) warn(out, fb, last, "scaletagimage", "No scale tag image uploaded");
        if ("Y".equals(string(dispatchOf(s, fb), "isddemp"))) {
            LocalDateTime[] span = workSpan(fb);
            LocalDateTime from = onDuty(fb) != null ? onDuty(fb) : span[0];
            LocalDateTime to = parseT10(string(fb, "offdutyat")) != null ? parseT10(string(fb, "offdutyat")) : span[1];
            long worked = from == null || to == null ? 0 : Duration.between(from, to).toMinutes();
            if (worked > 5 * 60 && string(fb, "meal1st") == null) warn(out, fb, last, "1stMeal", "First meal break is missing (over 5 hours worked)");
            if (worked > 10 * 60 && string(fb, "meal2st") == null) warn(out, fb, last, "2ndMeal", "Second meal break is missing (over 10 hours worked)");
        }
        boolean hazard = false;
        for (JsonElement e : fb.getAsJsonArray("hazards")) hazard |= string(e.getAsJsonObject(), "hazard") != null;
        if (!hazard) warn(out, fb, last, "missinghazard", "Daily hazard analysis is missing");
        return out;
    }

    private static void warn(JsonArray out, JsonObject fb, JsonObject round, String field, String msg) {
        JsonObject w = new JsonObject();
        w.addProperty("seq", String.valueOf(out.size() + 1));
        w.addProperty("msgtype", "W");
        w.addProperty("msg", msg);
        w.addProperty("freightbillid", string(fb, "freightbillid"));
        if (round != null) w.addProperty("fbroundid", string(round, "fbroundid"));
        w.addProperty("dbfield", field);
        out.add(w);
    }

    /** A short hash of the warnings, sent as errorHash and expected back as warninghashes. */
    static String hash(JsonArray warnings) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(warnings.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
