/*
 * Stand-in for the clinic's JSON API at https://service.clinic.example (the ApiService endpoints).
 * Its data is seeded from stubs/server/data.json and kept in memory; each reply is computed from
 * the request and carries the result_code the app reads (200, 103, 301, 401, 501). A session is a
 * cookie opened by a login. The job modules add their endpoints through on().
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiServer {

    public static final String HOST = "service.clinic.example";
    static final String COOKIE = "SESSION";

    /** What a logged-in device holds on the server. */
    public static final class Session {
        public JsonObject patient;
        public String webUser;
        public String pushKey;
    }

    public final class Call {
        public final StandInServer.Request request;
        public Session session;
        String newCookie;

        Call(StandInServer.Request request) {
            this.request = request;
            String id = request.cookie(COOKIE);
            session = id == null ? null : sessions.get(id);
        }

        public String param(String name) {
            return request.param(name);
        }

        public Session openSession() {
            newCookie = UUID.randomUUID().toString();
            session = new Session();
            sessions.put(newCookie, session);
            return session;
        }
    }

    public interface Endpoint {
        Object handle(Call call) throws IOException;
    }

    public final JsonObject data;
    /** The newest app version; an app that sends an older "version" header is told to update (301). */
    public volatile String currentVersion;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    ApiServer(StandInServer server) throws IOException {
        try (Reader in = new FileReader(System.getProperty("standin.dir", "stubs/server") + "/data.json")) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        currentVersion = data.get("current_version").getAsString();
        server.route(HOST, "/", this::serve);
        on("checkAppVersion", call -> result(isOlder(call.request.headers.get("version"), currentVersion) ? "301" : "200"));
        LoginApi.register(this);
        PatientApi.register(this);
        BoardApi.register(this, server);
        ConsultApi.register(this);
        CalendarApi.register(this);
        MediaApi.register(this, server);
        BranchApi.register(this);
    }

    /** Registers an endpoint by its exact path, without the leading slash. */
    public synchronized void on(String path, Endpoint endpoint) {
        endpoints.put("/" + path, endpoint);
    }

    private StandInServer.Reply serve(StandInServer.Request request) throws IOException {
        Endpoint endpoint;
        synchronized (this) {
            endpoint = endpoints.get(request.path);
        }
        if (endpoint == null) return null;
        Call call = new Call(request);
        StandInServer.Reply reply = StandInServer.Reply.json(endpoint.handle(call));
        return call.newCookie == null ? reply : reply.header("Set-Cookie", COOKIE + "=" + call.newCookie + "; Path=/");
    }

    /** The patient of that branch with that name and birth number, or null. */
    public JsonObject patient(String name, String birth, String branch) {
        for (JsonElement element : data.getAsJsonArray("patients")) {
            JsonObject patient = element.getAsJsonObject();
            if (patient.get("name").getAsString().equals(name) && patient.get("birth").getAsString().equals(birth)
                    && patient.get("branch").getAsString().equals(branch)) {
                return patient;
            }
        }
        return null;
    }

    public JsonObject branch(long seq) {
        for (JsonElement element : data.getAsJsonArray("branches")) {
            if (element.getAsJsonObject().get("seq").getAsLong() == seq) return element.getAsJsonObject();
        }
        return null;
    }

    public static Map<String, Object> result(String code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result_code", code);
        return reply;
    }

    public static Map<String, Object> result(String code, String key, Object value) {
        Map<String, Object> reply = result(code);
        reply.put(key, value);
        return reply;
    }

    /** Compares dotted version numbers. */
    static boolean isOlder(String version, String than) {
        if (version == null) return false;
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }
}
