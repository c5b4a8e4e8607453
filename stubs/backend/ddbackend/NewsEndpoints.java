// Stand-in replacement of the app's backend for local runs and tests: announcements ("news") and responses.
package ddbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static ddbackend.DDBackendServer.*;

class NewsEndpoints {

    static void register(DDBackendServer s) {
        s.register("getDDNews.pl", r -> {
            String empid = string(r.emp(), "empid");
            JsonArray data = new JsonArray();
            JsonArray notifies = s.arr("newsnotify");
            for (int i = notifies.size() - 1; i >= 0; i--) {
                JsonObject n = notifies.get(i).getAsJsonObject();
                if (empid.equals(string(n, "empid"))) data.add(out(s, n));
            }
            JsonObject reply = ok();
            reply.addProperty("newNewsCount", String.valueOf(unread(s, empid)));
            reply.add("data", data);
            return reply;
        });

        s.register("getDDNewsByNotifyId.pl", r -> {
            JsonObject reply = ok();
            reply.add("data", out(s, notify(s, r.str("nnid"))));
            return reply;
        });

        s.register("setNewsAck.pl", r -> {
            ack(notify(s, r.str("nnid")));
            return ok();
        });

        s.register("newsSetYesNoResp.pl", r -> {
            JsonObject n = own(s, r);
            if (!"Y".equals(r.str("resp")) && !"N".equals(r.str("resp"))) throw new Fail(-30, "Response must be Y or N");
            n.addProperty("yesnoresponse", r.str("resp"));
            ack(n);
            return ok();
        });

        s.register("newsSetTextResp.pl", r -> {
            JsonObject n = own(s, r);
            if (r.str("resp") == null) throw new Fail(-30, "Response is empty");
            n.addProperty("textresponse", r.str("resp"));
            ack(n);
            return ok();
        });
    }

    static int unread(DDBackendServer s, String empid) {
        int count = 0;
        for (JsonElement e : s.arr("newsnotify")) {
            JsonObject n = e.getAsJsonObject();
            if (empid.equals(string(n, "empid")) && empty(string(n, "ackat"))) count++;
        }
        return count;
    }

    static JsonObject notify(DDBackendServer s, String nnid) {
        JsonObject n = find(s.arr("newsnotify"), "ddnewsnotifyid", nnid);
        if (n == null) throw new Fail(-30, "Announcement not found");
        return n;
    }

    private static JsonObject own(DDBackendServer s, Req r) {
        JsonObject n = notify(s, r.str("nnid"));
        if (!string(r.emp(), "empid").equals(string(n, "empid"))) throw new Fail(-30, "Announcement not found");
        return n;
    }

    private static void ack(JsonObject n) {
        if (empty(string(n, "ackat"))) n.addProperty("ackat", ts(now()));
    }

    /** DDAnnouncementBean: the per-employee notification joined with its announcement. */
    static JsonObject out(DDBackendServer s, JsonObject n) {
        JsonObject o = copy(find(s.arr("news"), "ddnewsid", string(n, "ddnewsid")));
        for (String k : n.keySet()) o.add(k, n.get(k).deepCopy());
        if (!o.has("ackat")) o.addProperty("ackat", "");
        if (!o.has("attachments")) o.add("attachments", new JsonArray());
        return o;
    }
}
