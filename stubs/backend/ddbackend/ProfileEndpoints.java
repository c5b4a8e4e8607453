// Stand-in replacement of the app's backend for local runs and tests: time off, driver/truck photos, unenrol.
package ddbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static ddbackend.DDBackendServer.*;

class ProfileEndpoints {

    /** Accepted time-off date formats (the screen that builds them is not in the app's tree). */
    static final DateTimeFormatter[] DATES = {DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US), D,
            DateTimeFormatter.ofPattern("MMddyy", Locale.US), DateTimeFormatter.ISO_LOCAL_DATE};

    static void register(DDBackendServer s) {
        s.register("userDDTimeoff.pl", r -> {
            String empid = string(r.emp(), "empid");
            JsonArray data = new JsonArray();
            for (JsonElement e : s.arr("timeoff")) {
                if (empid.equals(string(e.getAsJsonObject(), "empid"))) data.add(e.deepCopy());
            }
            JsonObject reply = ok();
            reply.add("data", data);
            return reply;
        });

        Handler save = r -> {
            JsonObject emp = r.emp();
            LocalDate st = date(r.str("stdt")), end = date(r.str("enddt"));
            if (st == null || end == null || end.isBefore(st)) throw new Fail(-30, "Invalid dates");
            if (r.str("reason") == null) throw new Fail(-30, "Reason required");
            JsonObject row;
            if (r.script.startsWith("update")) {
                row = own(s, emp, r.str("toffid"));
                if (row.get("editable").getAsInt() != 1) throw new Fail(-30, "Time off can not be changed");
            } else {
                row = new JsonObject();
                row.addProperty("timeoffid", s.nextId());
                row.addProperty("empid", string(emp, "empid"));
                row.addProperty("pduserid", string(emp, "pduserid"));
                row.addProperty("editable", 1);
                row.addProperty("isfromapp", "Y");
                row.addProperty("timeofftype", "V");
                row.addProperty("entereddate", today().format(D));
                s.arr("timeoff").add(row);
            }
            row.addProperty("startdate", st.format(D));
            row.addProperty("enddate", end.format(D));
            row.addProperty("reasoncode", r.str("reason"));
            row.addProperty("description", r.str("descr"));
            return ok();
        };
        s.register("addDDUserTimeoff.pl", save);
        s.register("updateDDUserTimeoff.pl", save);

        s.register("delDDUserTimeoff.pl", r -> {
            JsonObject row = own(s, r.emp(), r.str("toffid") != null ? r.str("toffid") : r.str("timeoffid"));
            if (row.get("editable").getAsInt() != 1) throw new Fail(-30, "Time off can not be deleted");
            s.arr("timeoff").remove(row);
            return ok();
        });

        s.register("uploadDDImage.pl", r -> {
            JsonObject emp = r.emp();
            if (!FreightBillEndpoints.isImage(r.file)) throw new Fail(-30, "No image received");
            boolean truck = "T".equalsIgnoreCase(r.str("imagetype"));
            String name = (truck ? "truck" : "driver") + string(emp, "empid") + "_" + s.nextId() + ".jpg";
            s.files.put(name, r.file);
            emp.addProperty(truck ? "truckimg" : "driverimg", name);
            JsonObject reply = ok();
            reply.addProperty("data", name);
            return reply;
        });

        s.register("unenrollDDUser.pl", r -> {
            JsonObject emp = r.emp();
            if (r.str("empnum") != null && !r.str("empnum").equals(string(emp, "empnum"))) throw new Fail(-30, "Employee does not match");
            emp.remove("email");
            emp.addProperty("enrollstatus", "U");
            emp.addProperty("unenrollreason", r.str("reason"));
            for (JsonElement e : s.arr("sessions")) {
                if (string(emp, "empid").equals(string(e.getAsJsonObject(), "empid"))) e.getAsJsonObject().addProperty("active", "N");
            }
            return ok();
        });

        s.register("updatePreferedEmail.pl", r -> {
            JsonObject emp = r.emp();
            if (r.str("email") != null) emp.addProperty("emailaccount", r.str("email"));
            return ok();
        });
    }

    static JsonObject own(DDBackendServer s, JsonObject emp, String id) {
        JsonObject row = find(s.arr("timeoff"), "timeoffid", id);
        if (row == null || !string(emp, "empid").equals(string(row, "empid"))) throw new Fail(-30, "Time off not found");
        return row;
    }

    static LocalDate date(String v) {
        for (DateTimeFormatter f : DATES) {
            try {
                return v == null ? null : LocalDate.parse(v, f);
            } catch (RuntimeException ignored) {
                // try the next format
            }
        }
        return null;
    }
}
