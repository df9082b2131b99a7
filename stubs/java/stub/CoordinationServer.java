/*
 * STAND-IN for the coordination server, for tests only: it is NOT the real server.
 * It answers the app's SarApi (src/main/java/pl/sybebex/sartrack/data/remote/SarApi.kt) over HTTPS on
 * 127.0.0.1, from in-memory state seeded by stubs/seed.json, and serves the files the seed names
 * (/files/<name>) and the tiles inside its zip map packages (/tiles/z/x/y.png).
 * Tests read what it stored with stored(kind) and act as the coordinator with postMessage, revoke and
 * setSosState. testsupport.StubServer (src/test/java) starts it.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

public final class CoordinationServer {
    /** The rule startSpontaneous applies to a spontaneous action's identifier. */
    private static final Pattern CODE = Pattern.compile("^[A-Z0-9][A-Z0-9-]{2,22}[A-Z0-9]$");
    private static final Pattern PART_NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern OPERATION_PATH = Pattern.compile("GET /api/v1/operations/(\\d+)/map");
    private static final Pattern TRACK_PATH = Pattern.compile("GET /api/v1/device/history/(\\d+)/track");
    private static final String[] COLORS = {"#e53935", "#1e88e5", "#43a047", "#fb8c00"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    /** Everything stored, by kind: operations, teams, sectors, sessions, gps, reports, messages, ... */
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    /** Ids already taken, by kind (point_id / client_id / batch_id), to tell duplicates apart. */
    private final Map<String, Set<String>> seen = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Bytes served without a token, by URL path. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonArray packages = new JsonArray();
    private final JsonObject config;
    private final JsonObject unit;
    private final JsonObject update;
    private final HttpsServer http;
    private final String baseUrl;
    private long nextId = 1000;

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with the key in a PKCS12 key store. */
    public static CoordinationServer start(Path seedFile, Path keyStore, char[] password, int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password);
        }
        // The default providers: under Robolectric that is Conscrypt, whose EC parameters break SunJSSE.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return new CoordinationServer(seedFile, tls, port);
    }

    private CoordinationServer(Path seedFile, SSLContext tls, int port) throws IOException {
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "coordination-stub");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        baseUrl = "https://127.0.0.1:" + http.getAddress().getPort();

        JsonObject seed = JsonParser.parseString(Files.readString(seedFile).replace("{base_url}", baseUrl)).getAsJsonObject();
        JsonObject operation = seed.getAsJsonObject("operation");
        list("operations").add(operation);
        for (JsonElement e : seed.getAsJsonArray("teams")) {
            e.getAsJsonObject().add("operation_id", operation.get("id"));
            e.getAsJsonObject().addProperty("proposal_pending", false);
            list("teams").add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("sectors")) {
            e.getAsJsonObject().add("operation_id", operation.get("id"));
            list("sectors").add(e.getAsJsonObject());
        }
        config = seed.getAsJsonObject("config");
        unit = seed.getAsJsonObject("unit");
        for (JsonElement e : seed.getAsJsonArray("map_packages")) {
            byte[] bytes = serve(seedFile.getParent(), e.getAsJsonObject());
            packages.add(e);
            if (!"zip".equals(str(e.getAsJsonObject(), "format"))) continue;
            // Tiles sit in the zip as <source>/<z>/<x>/<y>.png, the layout osmdroid reads offline.
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                for (ZipEntry z; (z = zip.getNextEntry()) != null; ) {
                    if (z.getName().endsWith(".png")) files.put("/tiles" + z.getName().substring(z.getName().indexOf('/')), zip.readAllBytes());
                }
            }
        }
        update = seed.getAsJsonObject("app_update");
        serve(seedFile.getParent(), update);
        http.start();
    }

    /** Replaces the seed's "file" by the size, SHA-256 and download URL of its bytes, and serves them. */
    private byte[] serve(Path dir, JsonObject o) throws IOException {
        Path file = dir.resolve(o.remove("file").getAsString());
        byte[] bytes = Files.readAllBytes(file);
        files.put("/files/" + file.getFileName(), bytes);
        o.addProperty("size", bytes.length);
        o.addProperty("checksum", sha256(bytes));
        o.addProperty("download_url", baseUrl + "/files/" + file.getFileName());
        return bytes;
    }

    // ---- for tests ----

    /** https://127.0.0.1:<port>, the address to give the app (no trailing slash). */
    public String baseUrl() {
        return baseUrl;
    }

    /**
     * Copies of what the stand-in holds of one kind: operations, teams, sectors, sessions, requests,
     * gps, reports, messages, alerts, statuses, reads, device_status, checkins, heartbeats,
     * attachments, proposals, disputes.
     */
    public synchronized List<JsonObject> stored(String kind) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : list(kind)) copy.add(o.deepCopy());
        return copy;
    }

    /** A coordinator's message to one team, or to every team of the operation when teamId is 0; returns its id. */
    public synchronized long postMessage(long operationId, long teamId, String body, String priority, Map<String, ?> meta) {
        JsonElement coordinator = byId("operations", operationId).get("coordinator");
        return message(operationId, "coord-" + nextId, body, priority, obj("sender_type", "coordinator",
            "sender", coordinator != null && coordinator.isJsonObject() ? coordinator.getAsJsonObject().get("name") : null,
            "requires_ack", "high".equals(priority), "recipient_type", teamId == 0 ? "all" : "team",
            "recipient_team_id", teamId == 0 ? null : teamId, "meta", meta)).get("id").getAsLong();
    }

    /** Revokes a token as a coordinator would; the device then gets 401. */
    public synchronized void revoke(String token) {
        tokens.remove(token);
    }

    /** Sets an SOS alert's state ("open", "acknowledged", "resolved") as the coordinator's console would. */
    public synchronized void setSosState(String clientId, String status, String by) {
        JsonObject alert = find("alerts", "client_id", clientId);
        if (alert == null) throw new IllegalArgumentException("no SOS alert " + clientId);
        alert.addProperty("status", status);
        alert.addProperty("acknowledged_by", by);
        alert.addProperty("acknowledged_at", "open".equals(status) ? null : now());
    }

    // ---- HTTP ----

    private record Reply(int status, String type, byte[] body) {}

    /** A refused call: answered with this status and an error envelope. */
    private static final class Refused extends RuntimeException {
        final int status;
        final String code;

        Refused(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                synchronized (this) {
                    reply = api(ex, path, body);
                }
            } else if (files.containsKey(path) && ex.getRequestMethod().equals("GET")) {
                reply = new Reply(200, path.endsWith(".png") ? "image/png" : "application/octet-stream", files.get(path));
            } else {
                reply = error(404, "not_found", "Brak pliku " + path);
            }
        } catch (Refused r) {
            reply = error(r.status, r.code, r.getMessage());
        } catch (IllegalArgumentException | IllegalStateException | ClassCastException e) {
            reply = error(400, "bad_request", String.valueOf(e));
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "server_error", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply api(HttpExchange ex, String path, byte[] raw) throws IOException {
        String route = ex.getRequestMethod() + " " + path;
        Headers h = ex.getRequestHeaders();
        String auth = h.getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        JsonObject log = obj("route", route);
        log.addProperty("query", ex.getRequestURI().getRawQuery());
        log.addProperty("accept", h.getFirst("Accept"));
        log.addProperty("user_agent", h.getFirst("User-Agent"));
        log.addProperty("app_version", h.getFirst("X-App-Version"));
        log.addProperty("app_version_code", h.getFirst("X-App-Version-Code"));
        log.addProperty("token", token);
        list("requests").add(log);

        if (route.equals("POST /api/v1/auth/join")) return join(json(raw));
        if (route.equals("POST /api/v1/spontaneous/join")) return spontaneousJoin(json(raw));
        JsonObject s = token == null ? null : tokens.get(token);
        if (s == null) return error(401, "unauthorized", "Sesja wygasła lub została unieważniona – dołącz ponownie.");
        s.addProperty("last_seen_at", now());
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        switch (route) {
            case "GET /api/v1/device/context": return ok(context(s));
            case "POST /api/v1/device/team-proposal": return teamProposal(s, json(raw));
            case "POST /api/v1/sync": return sync(s, json(raw), h);
            case "GET /api/v1/messages": return ok(messages(s, Long.parseLong(query.getOrDefault("since_id", "0"))));
            case "POST /api/v1/alerts/sos": return sos(s, json(raw));
            case "POST /api/v1/device/heartbeat":
                record("heartbeats", s, json(raw));
                return ok(state(s, new JsonObject(), h));
            case "POST /api/v1/auth/refresh":
                tokens.remove(token);
                return ok(issue(s));
            case "POST /api/v1/auth/logout":
                tokens.remove(token);
                return ok(JsonNull.INSTANCE);
            case "POST /api/v1/attachments": return upload(s, h.getFirst("Content-Type"), raw);
            case "GET /api/v1/device/history": return ok(history(s));
            case "POST /api/v1/device/spontaneous/dispute": return dispute(s, json(raw));
            case "GET /api/v1/map-packages": return ok(packages);
            default: break;
        }
        Matcher m = OPERATION_PATH.matcher(route);
        if (m.matches()) {
            long id = Long.parseLong(m.group(1));
            if (id != s.get("operation_id").getAsLong()) throw new Refused(403, "forbidden", "To nie jest akcja tego urządzenia.");
            return ok(operationMap(id));
        }
        m = TRACK_PATH.matcher(route);
        if (m.matches()) return ok(track(s, Long.parseLong(m.group(1))));
        return error(404, "not_found", "Nieznane wywołanie " + route);
    }

    // ---- joining and tokens ----

    private Reply join(JsonObject b) {
        device(b);
        JsonObject team;
        String qr = str(b, "qr_token");
        if (qr != null) {
            team = find("teams", "qr_token", qr);
            if (team == null) throw new Refused(401, "invalid_qr", "Kod QR jest nieważny.");
        } else {
            String opRef = str(b, "operation"), teamRef = str(b, "team"), pin = str(b, "pin");
            if (opRef == null || teamRef == null || pin == null) throw new Refused(422, "invalid_request", "Podaj akcję, zespół i PIN.");
            JsonObject op = null;
            for (JsonObject o : list("operations")) if (opRef.equalsIgnoreCase(str(o, "number")) || opRef.equals(str(o, "id"))) op = o;
            if (op == null) throw new Refused(404, "operation_not_found", "Nie ma akcji " + opRef + ".");
            team = null;
            for (JsonObject t : list("teams")) {
                if (t.get("operation_id").equals(op.get("id")) && (teamRef.equalsIgnoreCase(str(t, "code")) || teamRef.equals(str(t, "id")))) team = t;
            }
            if (team == null) throw new Refused(404, "team_not_found", "Nie ma zespołu " + teamRef + " w akcji " + opRef + ".");
            if (!pin.equals(str(team, "pin"))) throw new Refused(403, "invalid_pin", "Błędny PIN zespołu.");
        }
        JsonObject s = session(b, team);
        if (str(b, "proposed_name") != null || str(b, "proposed_type") != null) propose(s, str(b, "proposed_name"), str(b, "proposed_type"));
        return joined(s);
    }

    /** Registers a device in the spontaneous action with the given code, creating the action at the first call. */
    private Reply spontaneousJoin(JsonObject b) {
        device(b);
        String code = str(b, "code");
        if (code == null || !CODE.matcher(code).matches()) throw new Refused(422, "invalid_code", "Nieprawidłowy identyfikator akcji.");
        JsonObject op = null;
        for (JsonObject o : list("operations")) {
            if (o.has("spontaneous") && code.equals(str(o.getAsJsonObject("spontaneous"), "code"))) op = o;
        }
        if (op == null) {
            op = obj("id", nextId++, "number", "SP-" + code, "name", "Akcja spontaniczna " + code, "status", "active",
                "description", "Akcja zgłoszona z terenu, bez przydziału koordynatora.",
                "lkp", num(b, "lat") != null && num(b, "lng") != null ? obj("lat", b.get("lat"), "lng", b.get("lng")) : null,
                "spontaneous", obj("code", code, "state", "open"), "sectors_version", "1",
                "unit_id", unit.get("id").equals(b.get("last_unit_id")) ? unit.get("id") : null);
            list("operations").add(op);
        }
        // A device registering again keeps its team.
        JsonObject team = null;
        int n = 0;
        for (JsonObject x : list("sessions")) {
            if (x.get("operation_id").equals(op.get("id")) && x.get("device_id").equals(b.get("device_id"))) team = byId("teams", x.get("team_id").getAsLong());
        }
        for (JsonObject t : list("teams")) if (t.get("operation_id").equals(op.get("id"))) n++;
        if (team == null) {
            team = obj("id", nextId++, "operation_id", op.get("id"), "code", "S" + (n + 1),
                "name", has(b, "name") ? str(b, "name") : "Zespół S" + (n + 1), "color", COLORS[n % COLORS.length],
                "status", "in_field", "members", new JsonArray(), "type", str(b, "team_type"), "proposal_pending", false);
            list("teams").add(team);
        }
        JsonObject s = session(b, team);
        return joined(s);
    }

    private static void device(JsonObject b) {
        if (!has(b, "device_id")) throw new Refused(422, "invalid_request", "Brak identyfikatora urządzenia.");
    }

    private JsonObject session(JsonObject b, JsonObject team) {
        JsonObject s = obj("id", nextId++, "device_id", b.get("device_id"), "device_model", b.get("device_model"),
            "app_version", b.get("app_version"), "operation_id", team.get("operation_id"), "team_id", team.get("id"),
            "joined_at", now(), "last_seen_at", now());
        list("sessions").add(s);
        return s;
    }

    /** The answer to a join: a token and the device's context. */
    private Reply joined(JsonObject s) {
        JsonObject r = issue(s);
        r.add("context", context(s));
        return ok(r);
    }

    /** A new token for the session, valid 24 h. */
    private JsonObject issue(JsonObject s) {
        String token = new BigInteger(160, random).toString(32);
        tokens.put(token, s);
        return obj("token", token, "expires_at", Instant.now().plus(24, ChronoUnit.HOURS).toString());
    }

    // ---- the device's context ----

    private JsonObject context(JsonObject s) {
        JsonObject op = op(s), team = team(s);
        JsonArray sectors = new JsonArray();
        for (JsonObject x : list("sectors")) {
            if (x.get("operation_id").equals(op.get("id")) && x.get("team_id").equals(team.get("id"))) {
                sectors.add(obj("geometry", x.get("geometry"), "properties", pick(x, "id", "name", "color", "status")));
            }
        }
        long last = 0;
        for (JsonElement m : messages(s, 0)) last = m.getAsJsonObject().get("id").getAsLong();
        return obj("operation", pick(op, "id", "number", "name", "status", "location_name", "description", "lkp", "coordinator", "missing_person", "spontaneous"),
            "team", pick(team, "id", "code", "name", "color", "status", "members", "type", "proposal_pending"),
            "role", "team", "sectors", sectors, "config", config, "messages_last_id", last,
            "sectors_version", op.get("sectors_version"), "map_packages", packages,
            "unit", unit.get("id").equals(op.get("unit_id")) ? unit : null);
    }

    private Reply teamProposal(JsonObject s, JsonObject b) {
        if (str(b, "name") == null && str(b, "type") == null) throw new Refused(422, "invalid_request", "Podaj nazwę lub typ zespołu.");
        propose(s, str(b, "name"), str(b, "type"));
        return ok(context(s));
    }

    /** Recorded for the coordinator to decide; the team shows proposal_pending until then. */
    private void propose(JsonObject s, String name, String type) {
        record("proposals", s, obj("name", name, "type", type));
        team(s).addProperty("proposal_pending", true);
    }

    private Reply dispute(JsonObject s, JsonObject b) {
        if (!op(s).has("spontaneous")) throw new Refused(409, "not_spontaneous", "To nie jest akcja spontaniczna.");
        return ok(obj("dispute_id", record("disputes", s, b).get("id")));
    }

    // ---- sync and what the device sends ----

    private Reply sync(JsonObject s, JsonObject b, Headers h) {
        String batch = str(b, "batch_id");
        if (batch == null) throw new Refused(422, "invalid_batch", "Brak batch_id.");
        JsonObject r = obj("batch_id", batch, "replayed", !seen("batches").add(batch));
        r.add("gps", items(b, "gps", "point_id", p -> gps(s, p)));
        r.add("reports", items(b, "reports", "client_id", p -> has(p, "category") ? kept(record("reports", s, p)) : "missing category"));
        r.add("messages", items(b, "messages", "client_id", p -> has(p, "body") ? kept(message(s.get("operation_id").getAsLong(),
            str(p, "client_id"), str(p, "body"), "normal", obj("sender_type", "team", "sender", team(s).get("name"),
            "sender_team_id", s.get("team_id"), "requires_ack", false, "recipient_type", "coordinator"))) : "missing body"));
        r.add("alerts", items(b, "alerts", "client_id", p -> alert(s, p)));
        r.add("statuses", items(b, "statuses", "client_id", p -> status(s, p)));
        r.add("device_status", items(b, "device_status", "client_id",
            p -> time(p, "device_timestamp") != null ? kept(record("device_status", s, p)) : "malformed device_timestamp"));
        r.add("checkins", items(b, "checkins", "client_id",
            p -> time(p, "prompted_at") != null ? kept(record("checkins", s, p)) : "malformed prompted_at"));
        for (JsonElement id : array(b, "read_message_ids")) read(s, id.getAsLong());
        r.add("conflicts", new JsonArray());
        return ok(state(s, r, h));
    }

    /**
     * Answers each item: accepted (accept stored it), duplicate (its id was seen before) or rejected
     * (no id, or accept returned why it is malformed).
     */
    private JsonObject items(JsonObject b, String kind, String idKey, Function<JsonObject, String> accept) {
        JsonArray accepted = new JsonArray(), duplicates = new JsonArray(), rejected = new JsonArray();
        for (JsonElement e : array(b, kind)) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = str(item, idKey);
            String why = id == null || id.isBlank() ? "missing " + idKey : seen(kind).contains(id) ? null : accept.apply(item);
            if (why != null) rejected.add(obj(idKey, id, "reason", why, "retry", false));
            else if (seen(kind).add(id)) accepted.add(id);
            else duplicates.add(id);
        }
        return obj("accepted", accepted, "duplicates", duplicates, "rejected", rejected);
    }

    /** For accept functions: the item was kept, so there is no reason to reject it. */
    private static String kept(JsonObject item) {
        return null;
    }

    private String gps(JsonObject s, JsonObject p) {
        Double lat = num(p, "latitude"), lng = num(p, "longitude");
        Long ts = time(p, "device_timestamp");
        if (lat == null || lng == null || ts == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) return "malformed point";
        record("gps", s, p).addProperty("ts", ts);
        JsonObject team = team(s);
        if (!team.has("position_ts") || team.get("position_ts").getAsLong() <= ts) {
            team.add("position", obj("lat", lat, "lng", lng, "device_ts", p.get("device_timestamp")));
            team.addProperty("position_ts", ts);
        }
        return null;
    }

    private String alert(JsonObject s, JsonObject p) {
        JsonObject a = record("alerts", s, p);
        if (!a.has("type")) a.addProperty("type", "sos");
        a.addProperty("status", "open");
        return null;
    }

    private String status(JsonObject s, JsonObject p) {
        String value = str(p, "status");
        boolean known = false;
        for (JsonElement e : config.getAsJsonArray("team_statuses")) known |= e.getAsJsonObject().get("value").getAsString().equals(value);
        if (!known) return "unknown status";
        record("statuses", s, p);
        team(s).addProperty("status", value);
        return null;
    }

    /** A read receipt, kept once per team and message the team can see. */
    private void read(JsonObject s, long messageId) {
        boolean visible = false, known = false;
        for (JsonElement m : messages(s, 0)) visible |= m.getAsJsonObject().get("id").getAsLong() == messageId;
        for (JsonObject x : list("reads")) known |= x.get("message_id").getAsLong() == messageId && x.get("team_id").equals(s.get("team_id"));
        if (visible && !known) record("reads", s, obj("message_id", messageId));
    }

    private Reply sos(JsonObject s, JsonObject p) {
        String id = str(p, "client_id");
        if (id == null || id.isBlank()) throw new Refused(422, "invalid_alert", "Brak client_id alarmu.");
        if (seen("alerts").add(id)) alert(s, p);
        JsonObject a = find("alerts", "client_id", id);
        return ok(obj("alert_id", a.get("id"), "client_id", id, "received_at", a.get("received_at"), "status", a.get("status"),
            "acknowledged_by_coordinator", !"open".equals(str(a, "status"))));
    }

    /** What sync and heartbeat answers carry besides the items: team status, SOS state, sectors, update, address. */
    private JsonObject state(JsonObject s, JsonObject r, Headers h) {
        JsonArray sos = new JsonArray();
        for (JsonObject a : list("alerts")) {
            if (a.get("team_id").equals(s.get("team_id"))) sos.add(pick(a, "client_id", "status", "acknowledged_by", "acknowledged_at"));
        }
        String have = h.getFirst("X-App-Version-Code");
        boolean older = (have != null && have.matches("\\d+") ? Integer.parseInt(have) : 0) < update.get("version_code").getAsInt();
        for (Map.Entry<String, JsonElement> e : obj("team_status", team(s).get("status"), "sos_alerts", sos,
            "sectors_version", op(s).get("sectors_version"), "app_update", older ? update : null, "server_url", baseUrl).entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    private Reply upload(JsonObject s, String contentType, byte[] raw) throws IOException {
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) throw new Refused(400, "not_multipart", "Oczekiwano multipart/form-data.");
        Map<String, byte[]> parts = new HashMap<>();
        String fileName = null;
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(new ByteArrayInputStream(raw))), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher name = PART_NAME.matcher(disposition), file = FILE_NAME.matcher(disposition);
                if (file.find()) fileName = file.group(1);
                if (name.find()) parts.put(name.group(1), part.body().readByteArray());
            }
        }
        byte[] bytes = parts.get("file");
        String clientId = text(parts.get("client_id")), report = text(parts.get("report_client_id")), checksum = text(parts.get("checksum"));
        if (bytes == null || clientId == null || report == null || checksum == null) {
            throw new Refused(422, "invalid_attachment", "Brak pliku, client_id, report_client_id lub checksum.");
        }
        if (find("reports", "client_id", report) == null) throw new Refused(409, "report_not_synced", "Raport " + report + " nie dotarł jeszcze na serwer.");
        if (!sha256(bytes).equalsIgnoreCase(checksum)) throw new Refused(422, "checksum_mismatch", "Suma kontrolna pliku się nie zgadza.");
        if (seen("attachments").add(clientId)) {
            record("attachments", s, obj("client_id", clientId, "report_client_id", report, "file_name", fileName,
                "size", bytes.length, "checksum", sha256(bytes)));
        }
        return ok(pick(find("attachments", "client_id", clientId), "id", "client_id", "report_client_id", "size", "checksum"));
    }

    // ---- what the device reads ----

    /** Messages after sinceId that the session's team sees: to it, to all, or its own. */
    private JsonArray messages(JsonObject s, long sinceId) {
        JsonArray out = new JsonArray();
        for (JsonObject m : list("messages")) {
            if (!m.get("operation_id").equals(s.get("operation_id")) || m.get("id").getAsLong() <= sinceId) continue;
            if ("all".equals(str(m, "recipient_type")) || s.get("team_id").equals(m.get("recipient_team_id")) || s.get("team_id").equals(m.get("sender_team_id"))) {
                out.add(pick(m, "id", "client_id", "sender_type", "sender", "sender_team_id", "body", "priority", "requires_ack", "sent_at", "recipient_type", "meta"));
            }
        }
        return out;
    }

    private JsonObject operationMap(long operationId) {
        JsonArray teams = new JsonArray(), features = new JsonArray();
        for (JsonObject t : list("teams")) {
            if (t.get("operation_id").getAsLong() != operationId) continue;
            JsonObject x = pick(t, "id", "code", "name", "color", "type", "status", "position");
            for (JsonElement v : config.getAsJsonArray("team_statuses")) {
                if (v.getAsJsonObject().get("value").equals(t.get("status"))) x.add("status_label", v.getAsJsonObject().get("label"));
            }
            teams.add(x);
        }
        for (JsonObject x : list("sectors")) {
            if (x.get("operation_id").getAsLong() == operationId) {
                features.add(obj("type", "Feature", "geometry", x.get("geometry"), "properties", pick(x, "id", "name", "color")));
            }
        }
        return obj("teams", teams, "sectors", obj("type", "FeatureCollection", "features", features));
    }

    /** The device's sessions (one per join), with what it sent in each. */
    private JsonArray history(JsonObject s) {
        JsonArray out = new JsonArray();
        for (JsonObject x : list("sessions")) {
            if (!x.get("device_id").equals(s.get("device_id"))) continue;
            int points = 0;
            for (JsonObject g : list("gps")) if (g.get("session_id").equals(x.get("id"))) points++;
            out.add(obj("session_id", x.get("id"), "operation", pick(op(x), "id", "number", "name"),
                "team", pick(team(x), "code", "name"), "joined_at", x.get("joined_at"), "last_seen_at", x.get("last_seen_at"), "points", points));
        }
        return out;
    }

    /** One session's track as [lat, lng, epoch ms] rows in time order. */
    private JsonObject track(JsonObject s, long sessionId) {
        JsonObject x = byId("sessions", sessionId);
        if (x == null || !x.get("device_id").equals(s.get("device_id"))) throw new Refused(404, "not_found", "Nie ma takiej sesji tego urządzenia.");
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject g : list("gps")) if (g.get("session_id").getAsLong() == sessionId) points.add(g);
        points.sort((a, b) -> Long.compare(a.get("ts").getAsLong(), b.get("ts").getAsLong()));
        JsonArray rows = new JsonArray();
        for (JsonObject g : points) rows.add(gson.toJsonTree(new Object[] {g.get("latitude"), g.get("longitude"), g.get("ts")}));
        return obj("session_id", sessionId, "points", rows);
    }

    // ---- store and helpers ----

    private List<JsonObject> list(String kind) {
        return db.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private Set<String> seen(String kind) {
        return seen.computeIfAbsent(kind, k -> new HashSet<>());
    }

    /** Stores a copy of what the device sent, stamped with its id, session, team, operation and arrival time. */
    private JsonObject record(String kind, JsonObject s, JsonObject item) {
        JsonObject x = item.deepCopy();
        for (Map.Entry<String, JsonElement> e : obj("id", nextId++, "session_id", s.get("id"), "team_id", s.get("team_id"),
            "operation_id", s.get("operation_id"), "received_at", now()).entrySet()) {
            x.add(e.getKey(), e.getValue());
        }
        list(kind).add(x);
        return x;
    }

    private JsonObject message(long operationId, String clientId, String body, String priority, JsonObject from) {
        JsonObject m = obj("id", nextId++, "operation_id", operationId, "client_id", clientId, "body", body, "priority", priority, "sent_at", now());
        for (Map.Entry<String, JsonElement> e : from.entrySet()) m.add(e.getKey(), e.getValue());
        list("messages").add(m);
        return m;
    }

    private JsonObject team(JsonObject session) {
        return byId("teams", session.get("team_id").getAsLong());
    }

    private JsonObject op(JsonObject session) {
        return byId("operations", session.get("operation_id").getAsLong());
    }

    private JsonObject byId(String kind, long id) {
        for (JsonObject o : list(kind)) if (o.get("id").getAsLong() == id) return o;
        return null;
    }

    private JsonObject find(String kind, String key, String value) {
        for (JsonObject o : list(kind)) if (value.equals(str(o, key))) return o;
        return null;
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement e ? e : gson.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k));
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : null;
    }

    private static boolean has(JsonObject o, String key) {
        String v = str(o, key);
        return v != null && !v.isBlank();
    }

    private static Double num(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? v.getAsDouble() : null;
    }

    /** An ISO-8601 time with offset (e.g. Instant.toString()) in epoch ms, or null. */
    private static Long time(JsonObject o, String key) {
        String v = str(o, key);
        try {
            return v == null ? null : OffsetDateTime.parse(v).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject json(byte[] raw) {
        try {
            return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Refused(400, "bad_json", "Treść nie jest obiektem JSON.");
        }
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String now() {
        return Instant.now().toString();
    }

    private static String sha256(byte[] bytes) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply ok(JsonElement data) {
        return reply(200, obj("data", data, "server_time", now()));
    }

    private Reply error(int status, String code, String message) {
        return reply(status, obj("error", obj("code", code, "message", message), "server_time", now()));
    }

    private Reply reply(int status, JsonObject envelope) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }
}
