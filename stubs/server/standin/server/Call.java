// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * One call to an api: its parameters as the app sent them (form fields or query string, flattened
 * by GsonHelper.toStringMap: {@code a.b}, {@code a[0]}) and the session its token names.
 */
public class Call {

    public final StandInServer server;
    public final String api;
    public final Map<String, String> params;

    Call(StandInServer server, String api, Map<String, String> params) {
        this.server = server;
        this.api = api;
        this.params = params;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String token() {
        return params.get("token");
    }

    /** The parameters read back into the app's command class. */
    public <T> T command(Class<T> type) {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            put(root, e.getKey(), new JsonPrimitive(e.getValue()));
        }
        return server.gson().fromJson(root, type);
    }

    /**
     * The logged-on user; without a token or with an unknown one the call answers 401, with one
     * whose user logged on on another device 100018.
     */
    public Account user() throws StandInServer.ApiError {
        Account account = server.accountOf(token());
        if (account == null) {
            String kicked = server.kickedReason(token());
            throw kicked != null ? new StandInServer.ApiError(100018, kicked) : new StandInServer.ApiError(401, "unauthorized");
        }
        return account;
    }

    /** The logged-on user, or null for a tourist. */
    public Account userOrNull() {
        return server.accountOf(token());
    }

    // "a.b[2].c" -> {"a":{"b":[.., .., {"c":value}]}}
    private static void put(JsonObject root, String key, JsonElement value) {
        JsonElement node = root;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int bracket = part.indexOf('[');
            String name = bracket < 0 ? part : part.substring(0, bracket);
            boolean last = i == parts.length - 1;
            if (bracket < 0) {
                node = child((JsonObject) node, name, last ? value : null, false);
                continue;
            }
            JsonElement array = child((JsonObject) node, name, null, true);
            String[] indexes = part.substring(bracket + 1, part.length() - 1).split("\\]\\[");
            for (int k = 0; k < indexes.length; k++) {
                int index = Integer.parseInt(indexes[k]);
                JsonArray a = (JsonArray) array;
                while (a.size() <= index) {
                    a.add((JsonElement) null);
                }
                boolean end = k == indexes.length - 1;
                if (end && last) {
                    a.set(index, value);
                } else if (a.get(index).isJsonNull()) {
                    a.set(index, end ? new JsonObject() : new JsonArray());
                }
                array = a.get(index);
            }
            node = array;
        }
    }

    private static JsonElement child(JsonObject node, String name, JsonElement value, boolean array) {
        if (value != null) {
            node.add(name, value);
            return value;
        }
        JsonElement child = node.get(name);
        if (child == null) {
            child = array ? new JsonArray() : new JsonObject();
            node.add(name, child);
        }
        return child;
    }
}
