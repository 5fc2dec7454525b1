// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * An HTTP server on the loopback address at a free port that answers the app's calls at
 * {@code <base><prefix><api>} with the envelope {"errorCode","errorDescription","response"}, from
 * state kept in memory. The JSON is written with the app's own com.taltevo.rest classes and its
 * Gson settings (GsonHelper). Calls run one at a time.
 *
 * Adding endpoints (one class per part): write a class in this package that implements
 * {@link Endpoints} and registers its handlers with {@code server.on("/module/command", handler)}
 * (the api path as the app's request class gives it, without the prefix), then add one line
 * {@code parts.add(new YourEndpoints());} to {@link #parts()}. A handler reads the call's command with
 * {@code call.command(XxxCommand.class)}, the logged-on user with {@code call.user()} (401 without a
 * valid token), throws {@link ApiError} for an error code, and returns the payload of "response".
 * A part's seed data (only what an operator would configure) goes in
 * stubs/server/standin/seed/NAME.json, read with {@code server.seed("NAME")}. Parts reach each other
 * with {@code server.part(OtherEndpoints.class)}; paths outside the prefix (uploads) use
 * {@link #onRaw}. Run on its own: {@code java standin.server.StandInServer PREFIX}.
 */
public class StandInServer {

    public interface Endpoints {
        void register(StandInServer server);
    }

    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** An answer with an error code (the HTTP status stays 200). */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private static List<Endpoints> parts() {
        List<Endpoints> parts = new ArrayList<>();
        parts.add(new CoreEndpoints());
        parts.add(new Uploads());
        parts.add(new MessageSockets());
        parts.add(new MessagingEndpoints());
        parts.add(new GroupEndpoints());
        parts.add(new ContactEndpoints());
        parts.add(new PunchEndpoints());
        parts.add(new FlowEndpoints());
        parts.add(new OfficeEndpoints());
        parts.add(new ForumEndpoints());
        parts.add(new WebEndpoints());
        parts.add(new PayEndpoints());
        parts.add(new ParkingEndpoints());
        parts.add(new RentalEndpoints());
        parts.add(new DeviceEndpoints());
        parts.add(new AccountEndpoints());
        parts.add(new AddressEndpoints());
        parts.add(new MainEndpoints());
        // last: these wrap handlers of the parts above (forum topics, QR codes, launchpad)
        parts.add(new ActivityEndpoints());
        parts.add(new ServicesEndpoints());
        parts.add(new OrgPostEndpoints());
        return parts;
    }

    private final Gson gson = GsonHelper.newGson();
    private final String prefix;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Class<?>, Endpoints> partsByType = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> kickedTokens = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final HttpServer http;

    private StandInServer(String prefix) throws IOException {
        this.prefix = prefix == null ? "" : prefix;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        for (Endpoints part : parts()) {
            partsByType.put(part.getClass(), part);
            part.register(this);
        }
    }

    /** Starts a server answering at {@code <getBaseUrl()><prefix><api>}. */
    public static StandInServer start(String prefix) throws IOException {
        StandInServer server = new StandInServer(prefix);
        server.http.start();
        server.log("listening at " + server.getBaseUrl() + server.prefix);
        return server;
    }

    /** Runs the stand-in on its own until killed: args [prefix]. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "");
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
    }

    /** e.g. http://127.0.0.1:41234 */
    public String getBaseUrl() {
        return "http://" + getHostPort();
    }

    /** A link of the seed: a page of the stand-in (from "/") at its address; other links as they are. */
    public String page(String url) {
        return url != null && url.startsWith("/") ? getBaseUrl() + url : url;
    }

    /** host:port, as the app gets its content server and access points. */
    public String getHostPort() {
        InetSocketAddress a = http.getAddress();
        return a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    /** The API path prefix, e.g. /evh. */
    public String prefix() {
        return prefix;
    }

    public Gson gson() {
        return gson;
    }

    public void on(String api, Handler handler) {
        handlers.put(api, handler);
    }

    /** The handler another part registered for the api (to wrap it), or null. */
    public Handler handler(String api) {
        return handlers.get(api);
    }

    @SuppressWarnings("unchecked")
    public <T extends Endpoints> T part(Class<T> type) {
        return (T) partsByType.get(type);
    }

    /** The seed file stubs/server/standin/seed/NAME.json. */
    public JsonObject seed(String name) {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/seed/" + name + ".json");
        if (in == null) {
            throw new IllegalStateException("no seed file " + name);
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** JSON (seed data, a stored record) read into one of the app's classes. */
    public <T> T as(JsonElement json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * One of the app's classes with the given fields (name, value, name, value...), filled the way
     * Gson fills it, so classes without setters can be answered. A name the class lacks is logged
     * and left out (the app does not read it).
     */
    public <T> T make(Class<T> type, Object... namesAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            if (hasField(type, name)) {
                json.add(name, gson.toJsonTree(namesAndValues[i + 1]));
            } else {
                log("no field " + name + " in " + type.getName());
            }
        }
        return gson.fromJson(json, type);
    }

    public static boolean hasField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void log(String line) {
        log.add(line);
        System.out.println("[stand-in] " + line);
    }

    /** Every line logged so far (verification codes are "sent" here). */
    public synchronized List<String> logLines() {
        return new ArrayList<>(log);
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A logon token for the account; later calls carry it as "token". */
    public synchronized String issueToken(Account account) {
        String token = newToken();
        tokens.put(token, account);
        return token;
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /** The token works again for the account (its session restored by a log on by token). */
    public synchronized void restoreToken(String token, Account account) {
        tokens.put(token, account);
    }

    /** The token's user logged on on another device: calls with it answer 100018 with the reason. */
    public synchronized void kickOff(String token, String reason) {
        tokens.remove(token);
        kickedTokens.put(token, reason);
    }

    synchronized String kickedReason(String token) {
        return token == null ? null : kickedTokens.get(token);
    }

    synchronized Account accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            Raw raw = rawHandlers.get(firstSegment(path));
            if (raw != null) {
                raw.serve(exchange, path, params, type, body);
                return;
            }
            Handler handler = path.startsWith(prefix) ? handlers.get(path.substring(prefix.length())) : null;
            if (handler == null) {
                log("no endpoint for " + exchange.getRequestMethod() + " " + path);
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String api = path.substring(prefix.length());
            JsonObject envelope = answer(new Call(this, api, params));
            log(exchange.getRequestMethod() + " " + api + " -> " + envelope.get("errorCode"));
            sendJson(exchange, envelope);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs a handler and wraps its answer in the envelope. */
    public synchronized JsonObject answer(Call call) {
        JsonObject envelope = new JsonObject();
        try {
            Object payload = handlers.get(call.api).handle(call);
            envelope.addProperty("errorCode", 200);
            envelope.addProperty("errorDescription", "OK");
            if (payload != null) {
                envelope.add("response", gson.toJsonTree(payload));
            }
        } catch (ApiError e) {
            envelope.addProperty("errorCode", e.code);
            envelope.addProperty("errorDescription", e.getMessage());
        }
        return envelope;
    }

    /** Paths outside the prefix (uploads, files): served by the part that registered the first segment. */
    public interface Raw {
        void serve(HttpExchange exchange, String path, Map<String, String> params, String contentType, byte[] body)
                throws IOException;
    }

    private final Map<String, Raw> rawHandlers = new HashMap<>();

    public void onRaw(String firstSegment, Raw raw) {
        rawHandlers.put(firstSegment, raw);
    }

    private static String firstSegment(String path) {
        int end = path.indexOf('/', 1);
        return end < 0 ? path : path.substring(0, end);
    }

    public void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
