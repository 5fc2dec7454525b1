// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.taltevo.rest.barcode.BarcodeDTO;
import com.taltevo.rest.contentserver.UploadFileInfo;
import com.taltevo.rest.user.GetSignatureCommandResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * Web pages and what they need from the app's server: the operator's pages (GET /web/NAME, from
 * seed/web.json), the signature a page is opened with for the user, OAuth2 for the registered apps, app
 * service pages, bar codes, and the PC sessions a phone joins by scanning (logon, file upload).
 */
public class WebEndpoints implements StandInServer.Endpoints {

    /** A code a PC shows: logon, or upload with the files the PC then sends. */
    public static class PcSession {
        public final boolean upload;
        public final List<UploadFileInfo> files = new ArrayList<>();
        /** The user the PC got logged on as, or the rules the phone sent for an upload. */
        public Long loggedOnUser;
        public String uploadRules;

        PcSession(boolean upload) {
            this.upload = upload;
        }
    }

    private StandInServer server;
    private JsonObject seed;
    private long nextId = 1;
    public final Map<String, PcSession> pcSessions = new HashMap<>();
    private final Map<String, Long> scanSecrets = new HashMap<>();
    /** Authorization codes given to apps, by code: the user. */
    public final Map<String, Long> authorizationCodes = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("web");
        server.onRaw("/web", this::page);
        server.on("/user/getBizSignature", c -> signature(c.user()));
        server.on("/appkey/isTrustApp", c -> {
            c.user();
            JsonObject app = app(c.param("appKey"));
            return app != null && app.get("trusted").getAsBoolean() ? "YES" : "NO";
        });
        server.on("/user/oAuth2Authroize", this::authorize);
        server.on("/user/appServiceAccess", c -> {
            c.user();
            JsonObject app = app(c.param("appKey"));
            if (app == null || !app.has("services") || !app.getAsJsonObject("services").has(c.param("type"))) {
                throw new ApiError(403, "服务不可用");
            }
            return server.getBaseUrl() + app.getAsJsonObject("services").get(c.param("type")).getAsString() + "?uri="
                    + URLEncoder.encode(c.param("uri") == null ? "" : c.param("uri"), StandardCharsets.UTF_8);
        });
        server.on("/barcode/checkBarcode", c -> {
            c.user();
            JsonElement barcode = seed.getAsJsonObject("barcodes").get(c.param("barcode"));
            if (barcode == null) {
                throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "未知条码");
            }
            JsonObject dto = barcode.getAsJsonObject().deepCopy();
            dto.addProperty("url", server.getBaseUrl() + dto.get("url").getAsString());
            return server.as(dto, BarcodeDTO.class);
        });
        server.on("/messaging/getSecretKeyForScan", c -> {
            String secret = StandInServer.newToken();
            scanSecrets.put(secret, c.user().id);
            return secret;
        });
        server.on("/messaging/blockingEvent", this::blockingEvent);
    }

    private void page(HttpExchange exchange, String path, Map<String, String> params, String type, byte[] body)
            throws IOException {
        JsonElement page = seed.getAsJsonObject("pages").get(path.substring("/web/".length()));
        if (page == null) {
            StandInServer.send(exchange, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(exchange, 200, "text/html;charset=UTF-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A registered app: trusted ones get the user's code at once, others once the user agreed in the app. */
    private JsonObject app(String appKey) {
        JsonElement app = appKey == null ? null : seed.getAsJsonObject("apps").get(appKey);
        return app == null ? null : app.getAsJsonObject();
    }

    /** The user's identity for the business pages, signed so that they can check it. */
    private GetSignatureCommandResponse signature(Account user) {
        long time = System.currentTimeMillis();
        int random = (int) (nextId++ % 100000);
        return server.make(GetSignatureCommandResponse.class, "id", user.id, "name", user.phone,
                "appKey", seed.get("bizAppKey").getAsString(), "timeStamp", time, "randomNum", random,
                "signature", sign(user.id + ":" + time + ":" + random));
    }

    public String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((text + seed.get("bizSecret").getAsString()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A registered app gets a code at its registered redirect address. */
    private Object authorize(Call c) throws ApiError {
        Account user = c.user();
        JsonObject app = app(c.param("client_id"));
        String redirect = c.param("redirect_uri");
        if (app == null || redirect == null || !redirect.startsWith(server.getBaseUrl() + app.get("redirect").getAsString())) {
            throw new ApiError(403, "应用未授权");
        }
        String code = StandInServer.newToken();
        authorizationCodes.put(code, user.id);
        String state = c.param("state");
        return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + (state == null ? "" : "&state=" + state);
    }

    /** What a PC shows as a code: a new session id. */
    public String openPcSession(boolean upload) {
        String id = "pc" + nextId++;
        pcSessions.put(id, new PcSession(upload));
        return id;
    }

    /**
     * The phone answers a PC's code: a logon session takes a scan secret and logs the PC on as its
     * user; an upload session takes the field's rules and answers with the files the PC sent.
     */
    private Object blockingEvent(Call c) throws ApiError {
        Account user = c.user();
        PcSession session = pcSessions.get(c.param("subjectId"));
        if (session == null) {
            throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "二维码已失效");
        }
        if (session.upload) {
            session.uploadRules = c.param("message");
            return server.gson().toJson(session.files);
        }
        Long owner = scanSecrets.remove(c.param("message"));
        if (owner == null || owner != user.id) {
            throw new ApiError(403, "登录失败");
        }
        session.loggedOnUser = owner;
        return "OK";
    }
}
