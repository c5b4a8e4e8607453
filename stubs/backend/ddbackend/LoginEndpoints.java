// Stand-in replacement of the app's backend for local runs and tests: sign-in, enrolment, terms and carrier.
package ddbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static ddbackend.DDBackendServer.*;

class LoginEndpoints {

    /** The DDLoggedUser keys copied from an employee into the login reply. */
    static final String[] USER_FIELDS = {"pduserid", "empid", "empnum", "emailaccount", "googleaccount", "contactph",
            "enrollstatus", "status", "hasagrmt", "driverimg", "phone", "cellphone", "notes", "donotdispatch",
            "firstname", "lastname", "address", "carrier", "city", "state", "zip", "issubhauler", "islocserenabled",
            "trailer1", "trailer2", "tractor", "dispatchaddr", "locationfreq", "userlogin", "isdispatcheduser",
            "hasprojectaccess", "truckimg"};

    static void register(DDBackendServer s) {
        s.register("authDDUser.pl", r -> {
            String email = r.str("email");
            if (email == null) throw new Fail(-21, "No email");
            JsonObject emp = null;
            for (JsonElement e : s.arr("employees")) {
                if (email.trim().equalsIgnoreCase(string(e.getAsJsonObject(), "email"))) emp = e.getAsJsonObject();
            }
            if (emp == null) throw new Fail(-23, "Email not enrolled");
            String status = string(emp, "status");
            if ("I".equals(status)) throw new Fail(-22, "User not found");
            if (!"A".equals(status)) throw new Fail(-24, "Failed to load data");
            String empid = string(emp, "empid");
            for (JsonElement e : s.arr("sessions")) {
                if (empid.equals(string(e.getAsJsonObject(), "empid"))) e.getAsJsonObject().addProperty("active", "N");
            }
            JsonObject session = new JsonObject();
            session.addProperty("sessid", s.newSessionId());
            session.addProperty("empid", empid);
            session.addProperty("active", "Y");
            session.addProperty("createdat", ts(now()));
            s.arr("sessions").add(session);

            JsonObject reply = ok();
            reply.addProperty("sessId", string(session, "sessid"));
            reply.add("data", user(s, emp));
            reply.addProperty("newNewsCount", String.valueOf(NewsEndpoints.unread(s, empid)));
            reply.addProperty("pendingClockCnt", String.valueOf(HazardSubmitEndpoints.pendingClockouts(s, empid).size()));
            reply.addProperty("offlineThreshold", 24);
            reply.addProperty("fbillWarn", 0);
            reply.addProperty("safetyCardCnt", 0);
            reply.addProperty("isTosMissing", "Y".equalsIgnoreCase(string(emp, "hasagrmt")) ? 0 : 1);
            JsonObject release = s.state().getAsJsonObject("appRelease");
            if (release != null) {
                reply.addProperty("killSwitch", string(release, "killSwitch"));
                reply.addProperty("killMsg", string(release, "killMsg"));
                // Older than the minimum → forced update; older than the latest → prompt; else no "update".
                int vercode = r.num("vercode", 0);
                boolean force = vercode < Integer.parseInt(string(release, "minversioncode"));
                boolean prompt = vercode < Integer.parseInt(string(release, "versioncode"));
                if (force || prompt) {
                    JsonObject update = new JsonObject();
                    update.addProperty("appurl", string(release, "appurl"));
                    update.addProperty("versioncode", string(release, "versioncode"));
                    update.addProperty("forceupdate", force ? "Y" : "N");
                    update.addProperty("promptupdate", prompt ? "Y" : "N");
                    update.addProperty("isplaystorerelease", string(release, "isplaystorerelease"));
                    reply.add("update", update);
                }
            }
            return reply;
        });

        s.register("addDDUserFcm.pl", r -> {
            JsonObject emp = r.emp();
            emp.addProperty("fcm", r.str("fcm"));
            return ok();
        });

        s.register("enrollDDUser.pl", r -> {
            String email = r.str("email");
            JsonObject emp = find(s.arr("employees"), "empnum", trim(r.str("empnum")));
            if (emp == null || email == null
                    || !trim(r.str("fname")).equalsIgnoreCase(string(emp, "firstname"))
                    || !trim(r.str("lname")).equalsIgnoreCase(string(emp, "lastname"))
                    || !trim(r.str("ssn")).equalsIgnoreCase(string(emp, "ssn"))) {
                throw new Fail(-31, "Unable to locate employee");
            }
            if (!empty(string(emp, "email"))) throw new Fail(-32, "Employee already enrolled");
            for (JsonElement e : s.arr("employees")) {
                if (email.trim().equalsIgnoreCase(string(e.getAsJsonObject(), "email"))) {
                    throw new Fail(-33, "User already exists");
                }
            }
            emp.addProperty("email", email.trim());
            emp.addProperty("googleaccount", email.trim());
            emp.addProperty("enrollstatus", "E");
            return ok();
        });

        s.register("addDDTos.pl", r -> {
            JsonObject sessionEmp = r.emp();
            JsonObject emp = find(s.arr("employees"), "empid", r.str("empid"));
            if (emp == null || emp != sessionEmp) throw new Fail(-101, "User not found");
            emp.addProperty("hasagrmt", "Y");
            if ("Y".equals(string(emp, "issubhauler")) && empty(string(emp, "carrier"))) {
                throw new Fail(-102, "Terms accepted; carrier missing");
            }
            return ok();
        });

        s.register("addDDUserAgrmt.pl", r -> {
            r.emp().addProperty("hasagrmt", "Y");
            return ok();
        });

        s.register("getDDUserAgrmtTxt.pl", r -> {
            r.emp();
            JsonObject reply = ok();
            reply.addProperty("data", string(s.state(), "agreementText"));
            return reply;
        });

        s.register("addDDUserCarrier.pl", r -> {
            JsonObject emp = r.emp();
            String carr = r.str("carr");
            boolean known = false;
            for (JsonElement c : s.arr("carriers")) known |= c.getAsString().equals(carr);
            if (!known) throw new Fail(-121, "Carrier incorrect");
            emp.addProperty("carrier", carr);
            return ok();
        });
    }

    /** The DDLoggedUser of an employee, with the employee's geofences. */
    static JsonObject user(DDBackendServer s, JsonObject emp) {
        JsonObject u = new JsonObject();
        for (String f : USER_FIELDS) {
            if (emp.has(f)) u.add(f, emp.get(f));
        }
        u.add("geofences", LocationEndpoints.geofences(s, string(emp, "empid")));
        return u;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
