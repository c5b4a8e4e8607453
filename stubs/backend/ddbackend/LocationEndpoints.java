// Stand-in replacement of the app's backend for local runs and tests: locations, location status, geofences,
// geofence events, trace-file upload and the location history around a round's time.
package ddbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static ddbackend.DDBackendServer.*;

class LocationEndpoints {

    /** The app's location time "dd-MMM-yy HH.mm.ss.SSSSSS aa": 24-hour HH despite the AM/PM marker. */
    static final Pattern LOC_TIME = Pattern.compile("(\\d{1,2})-([A-Za-z]{3})-(\\d{2}) (\\d{1,2})\\.(\\d{2})");

    static void register(DDBackendServer s) {
        s.register("addEmpLocation.pl", r -> {
            JsonObject emp = r.emp();
            s.arr("locations").add(location(emp, r.p));
            return ok();
        });

        s.register("addCachedEmpLocation.pl", r -> {
            JsonElement data = r.p.get("data");
            if (data == null || !data.isJsonArray()) throw new Fail(-30, "No data");
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray()) {
                Req one = new Req(s, r.script, e.getAsJsonObject());
                points.add(location(one.emp(), one.p));
            }
            for (JsonObject p : points) s.arr("locations").add(p);
            return ok();
        });

        s.register("updateLocStatus.pl", r -> {
            JsonObject emp = r.emp();
            JsonObject snapshot = copy(r.p);
            snapshot.remove("sessid");
            snapshot.addProperty("empid", string(emp, "empid"));
            snapshot.addProperty("at", ts(now()));
            JsonObject old = find(s.arr("locstatus"), "empid", string(emp, "empid"));
            if (old != null) s.arr("locstatus").remove(old);
            s.arr("locstatus").add(snapshot);
            return ok();
        });

        s.register("getEmpGeofence.pl", r -> {
            JsonObject reply = ok();
            reply.add("data", geofences(s, string(r.emp(), "empid")));
            return reply;
        });

        s.register("userGeofenceEvent.pl", r -> {
            JsonObject emp = r.emp();
            JsonObject event = copy(r.p);
            event.remove("sessid");
            event.addProperty("empid", string(emp, "empid"));
            s.arr("geofenceEvents").add(event);
            return ok();
        });

        s.register("uploadTraceFiles.pl", r -> {
            JsonObject emp = r.emp();
            if (r.file == null) throw new Fail(-30, "No file received");
            String name = r.fileName != null ? r.fileName : "trace_" + s.nextId() + ".zip";
            s.files.put(name, r.file);
            JsonObject upload = new JsonObject();
            upload.addProperty("empid", string(emp, "empid"));
            upload.addProperty("file", name);
            upload.addProperty("size", r.file.length);
            s.arr("traceFiles").add(upload);
            return ok();
        });

        s.register("fetchDDLocHistory.pl", r -> {
            JsonObject emp = r.emp();
            JsonObject fb = FreightBillEndpoints.bill(s, emp, r.str("fbid"));
            JsonObject d = FreightBillEndpoints.dispatchOf(s, fb);
            JsonObject m = d == null ? null : d.getAsJsonObject("makeup");
            boolean load = !"D".equalsIgnoreCase(r.str("lord"));
            LocalDateTime center = parseT10(r.str("origdt"));
            if (center == null) center = now();
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement e : s.arr("locations")) {
                JsonObject p = e.getAsJsonObject();
                LocalDateTime t = parseT10(string(p, "locdt"));
                if (t == null || !string(emp, "empid").equals(string(p, "empid"))
                        || t.isBefore(center.minusMinutes(30)) || t.isAfter(center.plusMinutes(30))) continue;
                JsonObject b = new JsonObject();
                b.addProperty("locdt", string(p, "locdt"));
                b.addProperty("empid", string(p, "empid"));
                b.addProperty("lat", p.get("lat").getAsDouble());
                b.addProperty("lng", p.get("lng").getAsDouble());
                b.addProperty("source", string(p, "provider"));
                b.addProperty("isarrordep", "N");
                points.add(b);
            }
            points.sort(Comparator.comparing(p -> parseT10(string(p, "locdt"))));
            JsonArray locArr = new JsonArray();
            for (JsonObject p : points) locArr.add(p);
            JsonObject jobLoc = new JsonObject();
            jobLoc.addProperty("lat", number(string(m, load ? "srclat" : "dstlat")));
            jobLoc.addProperty("lng", number(string(m, load ? "srclng" : "dstlng")));
            jobLoc.addProperty("source", load ? "Load site" : "Dump site");
            JsonObject data = new JsonObject();
            data.add("locArr", locArr);
            data.add("jobLoc", jobLoc);
            JsonObject reply = ok();
            reply.add("data", data);
            return reply;
        });
    }

    static JsonArray geofences(DDBackendServer s, String empid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("geofences")) {
            if (empid.equals(string(e.getAsJsonObject(), "empid"))) out.add(e.deepCopy());
        }
        return out;
    }

    /** A stored point from a DDAddLocRequest. */
    static JsonObject location(JsonObject emp, JsonObject p) {
        double lat = number(string(p, "lat")), lng = number(string(p, "lng"));
        LocalDateTime at = null;
        long epoch = p.has("epochTime") ? p.get("epochTime").getAsLong() : 0;
        if (epoch > 0) {
            at = LocalDateTime.ofInstant(Instant.ofEpochMilli(epoch), ZONE);
        } else if (string(p, "time") != null) {
            Matcher m = LOC_TIME.matcher(string(p, "time"));
            if (m.find()) {
                LocalDate day = parseD(m.group(1) + "-" + m.group(2) + "-" + m.group(3));
                if (day != null) at = day.atTime(Integer.parseInt(m.group(4)) % 24, Integer.parseInt(m.group(5)));
            }
        }
        if (at == null) throw new Fail(-30, "Invalid location time");
        JsonObject o = new JsonObject();
        o.addProperty("empid", string(emp, "empid"));
        o.addProperty("locdt", t10(at));
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        for (String k : new String[]{"speed", "provider", "isFromCache", "currEtaId", "batteryLevel", "isCharging", "isFromMock", "hAccuracy", "oldImp"}) {
            if (p.has(k)) o.add(k, p.get(k).deepCopy());
        }
        return o;
    }

    static double number(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(-30, "Invalid coordinate");
        }
    }
}
