// Stand-in replacement of the app's backend (the .pl scripts under /cgi/android/dd/) for local runs and tests.
// Core: HTTP on 127.0.0.1, request parsing, dispatch by script name, in-memory state loaded from seed.json.
package ddbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DDBackendServer {

    /** One endpoint: computes the reply from the request and the state. */
    public interface Handler {
        JsonObject handle(Req r);
    }

    /** An app-level failure: answered as HTTP 200 with this returnCode and message. */
    public static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A parsed request: GET params, POST JSON or multipart text parts all end up in p as JSON values. */
    public static class Req {
        public final DDBackendServer s;
        public final String script;
        public final JsonObject p;
        public byte[] file;
        public String fileName;

        Req(DDBackendServer s, String script, JsonObject p) {
            this.s = s;
            this.script = script;
            this.p = p;
        }

        /** The value as text; null when absent, null or empty. */
        public String str(String key) {
            JsonElement e = p.get(key);
            if (e == null || !e.isJsonPrimitive()) return null;
            String v = e.getAsString();
            return v.isEmpty() ? null : v;
        }

        public int num(String key, int def) {
            String v = str(key);
            if (v == null) return def;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The employee of the request's session; fails with -1 (unknown/missing) or -2 (superseded). */
        public JsonObject emp() {
            return emp(-1);
        }

        /** As emp(), with another code for an unknown session (uploadFBillImage_ocr uses -3). */
        public JsonObject emp(int unknownCode) {
            JsonObject session = find(s.arr("sessions"), "sessid", str("sessid"));
            if (session == null) throw new Fail(unknownCode, "Invalid session");
            if (!"Y".equals(string(session, "active"))) throw new Fail(-2, "Session expired");
            return find(s.arr("employees"), "empid", string(session, "empid"));
        }
    }

    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter T10 = DateTimeFormatter.ofPattern("MMddyyHHmm", Locale.US);
    static final DateTimeFormatter D = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd-MMM-yy").toFormatter(Locale.US);
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("dd-MMM-yy hh.mm.ss.SSSSSS a", Locale.US);
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm", Locale.US);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.US);
    /** Display time of freight-bill notes (the app shows createdat as given). */
    static final DateTimeFormatter NOTE = DateTimeFormatter.ofPattern("MM/dd/yy hh:mm a", Locale.US);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new HashMap<>();
    /** Stored files (seeded and uploaded), served under /images/ and /images/trucks/. */
    final Map<String, byte[]> files = new HashMap<>();
    private JsonObject state;

    private DDBackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    public static DDBackendServer start(int port) {
        try {
            DDBackendServer s = new DDBackendServer(port);
            s.state = s.loadSeed();
            LoginEndpoints.register(s);
            DispatchEndpoints.register(s);
            FreightBillEndpoints.register(s);
            TimesEndpoints.register(s);
            HazardSubmitEndpoints.register(s);
            NewsEndpoints.register(s);
            ProfileEndpoints.register(s);
            LocationEndpoints.register(s);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String webUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    /** The live state tree. */
    public JsonObject state() {
        return state;
    }

    public static void main(String[] args) {
        DDBackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.webUrl());
    }

    void register(String script, Handler h) {
        handlers.put(script, h);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path);
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/cgi/android/dd/")) {
                String script = path.substring("/cgi/android/dd/".length());
                JsonObject reply;
                synchronized (this) {
                    reply = call(script, ex, body);
                }
                send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/doubled-client/tos/dd_exc_tos.html")) {
                send(ex, "text/html; charset=utf-8", ("<html><body><h2>Terms of service</h2><p>"
                        + string(state, "agreementText") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] data;
                synchronized (this) {
                    data = files.get(name);
                }
                if (data == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, contentType(name), data);
                }
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject call(String script, HttpExchange ex, byte[] body) {
        Req r = new Req(this, script, new JsonObject());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (ex.getRequestURI().getRawQuery() != null) parseQuery(ex.getRequestURI().getRawQuery(), r.p);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType, body, r);
        } else if (body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) r.p.add(m.getKey(), m.getValue());
                }
            } catch (RuntimeException ignored) {
                // not JSON: nothing to read
            }
        }
        Handler h = handlers.get(script);
        JsonObject reply;
        try {
            reply = h == null ? fail(-30, "Unknown script " + script) : h.handle(r);
        } catch (Fail f) {
            reply = fail(f.code, f.getMessage());
        }
        if (!reply.has("returnCode")) reply.addProperty("returnCode", 0);
        return reply;
    }

    /** GET rules: split on & and the first =, percent-decode, keep '+', drop empty values. */
    static void parseQuery(String raw, JsonObject into) {
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = decode(pair.substring(eq + 1));
            if (!value.isEmpty()) into.addProperty(decode(pair.substring(0, eq)), value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Lenient multipart: the part with a filename is the file, the others are text fields (Latin-1). */
    static void parseMultipart(String contentType, byte[] body, Req r) {
        int b = contentType.indexOf("boundary=");
        if (b < 0 || body.length == 0) return;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILENAME.matcher(headers);
            if (fileName.find()) {
                r.fileName = fileName.group(1);
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                r.p.addProperty(name.group(1), content);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".zip")) return "application/zip";
        return "image/jpeg";
    }

    // ---------------------------------------------------------------- seed

    /** Loads /seed.json from the classpath, else stubs/backend/seed.json; resolves the "@..." date tokens. */
    private JsonObject loadSeed() throws IOException {
        String text;
        try (InputStream in = DDBackendServer.class.getResourceAsStream("/seed.json")) {
            text = in != null ? new String(readAll(in), StandardCharsets.UTF_8)
                    : new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        }
        JsonObject seed = (JsonObject) resolve(JsonParser.parseString(text), LocalDate.now(ZONE));
        JsonObject seededFiles = seed.getAsJsonObject("files");
        seed.remove("files");
        if (seededFiles != null) {
            for (Map.Entry<String, JsonElement> f : seededFiles.entrySet()) {
                files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
            }
        }
        return seed;
    }

    /**
     * Seed tokens, day offsets relative to the server's current day: "@T10 -1 0715", "@TS 0 0600",
     * "@D -1", "@DAY -1" (EEE, MMM dd), "@NOTE 0 0530" (note time), "@EPOCH 0 0600" (ms), "@URL images/x.jpg" (absolute URL here).
     */
    private JsonElement resolve(JsonElement e, LocalDate today) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> m : o.entrySet()) m.setValue(resolve(m.getValue(), today));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i), today));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@")) {
            String[] t = e.getAsString().split(" ");
            if (t[0].equals("@URL")) return new JsonPrimitive(webUrl() + t[1]);
            LocalDate day = today.plusDays(Integer.parseInt(t[1]));
            LocalDateTime at = t.length > 2 ? day.atTime(LocalTime.parse(t[2], HHMM)) : day.atStartOfDay();
            switch (t[0]) {
                case "@T10": return new JsonPrimitive(at.format(T10));
                case "@TS": return new JsonPrimitive(ts(at));
                case "@D": return new JsonPrimitive(day.format(D));
                case "@DAY": return new JsonPrimitive(day.format(DAY));
                case "@NOTE": return new JsonPrimitive(at.format(NOTE));
                case "@EPOCH": return new JsonPrimitive(at.atZone(ZONE).toInstant().toEpochMilli());
                default: return e;
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- helpers for the endpoint classes

    JsonArray arr(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    /** A new id, unique over the whole state. */
    String nextId() {
        int id = state.has("nextId") ? state.get("nextId").getAsInt() : 90000;
        state.addProperty("nextId", id + 1);
        return String.valueOf(id);
    }

    String newSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            if (e.isJsonObject() && value.equals(string(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", 0);
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    static LocalDateTime now() {
        return LocalDateTime.now(ZONE);
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static LocalDateTime parseT10(String s) {
        try {
            return s == null ? null : LocalDateTime.parse(s, T10);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate parseD(String s) {
        try {
            return s == null ? null : LocalDate.parse(s, D);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String t10(LocalDateTime t) {
        return t.format(T10);
    }

    static String ts(LocalDateTime t) {
        return t.format(TS).toUpperCase(Locale.US);
    }

    static String hm(LocalDateTime t) {
        return t == null ? "" : t.format(HM);
    }
}
