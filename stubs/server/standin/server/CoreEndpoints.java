// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.taltevo.android.user.profile.Gender;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.namespace.NamespaceDetailDTO;
import com.taltevo.rest.statistics.event.StatPostDeviceResponse;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.ContentCacheConfigDTO;
import com.taltevo.rest.user.ListTreasureResponse;
import com.taltevo.rest.user.LogonCommandResponse;
import com.taltevo.rest.user.SystemInfoResponse;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.rest.version.UpgradeInfoResponse;
import com.taltevo.rest.version.VersionDTO;
import com.taltevo.rest.version.VersionUrlResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer.ApiError;

/**
 * The start path: sign up by phone (the verification code goes to the server log), log on (one
 * from another device ends the sessions of the earlier ones), log on by token, log off, user info,
 * system info, scenes and current community, namespace detail, activity / device / log reports,
 * version check and the packages of each realm (GET /apps/FILE: an offline web app's zip),
 * treasure and the business entry, the user's companies, share notices. Seed: seed/core.json.
 */
public class CoreEndpoints implements StandInServer.Endpoints {

    public static final int ERR_INPUT = 10001;
    public static final int ERR_ACCOUNT = 10002;
    public static final int ERR_EXISTS = 10003;
    public static final int ERR_VERIFICATION_CODE = 10004;

    private StandInServer server;
    private JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> signups = new HashMap<>();
    private final Map<Long, JsonObject> communities = new LinkedHashMap<>();
    private final Map<String, Long> sceneCommunities = new HashMap<>();
    private final Map<String, Account> deviceOwners = new HashMap<>();
    /** What the app reported: activities (syncActivity), devices, log lines. */
    public final List<Map<String, String>> activities = new ArrayList<>();
    public final List<Map<String, String>> devices = new ArrayList<>();
    public final List<String> logs = new ArrayList<>();
    /** What users shared (share notices). */
    public final List<Map<String, String>> shares = new ArrayList<>();
    /** Log-on tokens: {account, device}; sessions the server forgot: their account. */
    private final Map<String, Object[]> logons = new HashMap<>();
    private final Map<String, Account> droppedSessions = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("core");
        for (JsonElement c : seed.getAsJsonArray("communities")) {
            communities.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
        }
        server.on("/user/signupByAppKey", this::signup);
        server.on("/user/resendVerificationCodeByAppKey", this::resendCode);
        server.on("/user/verifyAndLogon", this::verifyAndLogon);
        server.on("/user/logon", this::logon);
        server.on("/user/logonByToken", c -> {
            String token = c.param("loginToken");
            Account account = server.accountOf(token);
            if (account == null && droppedSessions.containsKey(token)) {
                account = droppedSessions.remove(token);
                server.restoreToken(token, account);
            }
            if (account == null) {
                throw new ApiError(401, "unauthorized");
            }
            return logonResponse(account, token);
        });
        server.on("/user/logonOff", c -> {
            server.revokeToken(c.token());
            return null;
        });
        server.on("/user/getUserInfo", c -> userInfo(c.user()));
        server.on("/user/setUserInfo", this::setUserInfo);
        server.on("/user/getUserSystemInfo", c -> {
            Account account = c.user();
            if (c.param("deviceIdentifier") != null) {
                deviceOwners.put(c.param("deviceIdentifier"), account);
            }
            return server.make(SystemInfoResponse.class,
                    "contentServer", server.getHostPort(),
                    "scanForLogonServer", server.getBaseUrl() + "/web/pc.html",
                    "accessPoints", Collections.singletonList(server.part(MessageSockets.class).hostPort()),
                    "contentCacheConfig", server.as(seed.get("contentCacheConfig"), ContentCacheConfigDTO.class),
                    "myPublishFlag", seed.getAsJsonObject("systemInfo").get("myPublishFlag").getAsByte(),
                    "paymentPlatform", seed.getAsJsonObject("systemInfo").get("paymentPlatform").getAsLong());
        });
        server.on("/ui/user/listUserRelatedScenes", c -> scenes(c.user()));
        server.on("/ui/user/listTouristRelatedScenes", c -> {
            List<SceneDTO> scenes = new ArrayList<>();
            for (Long id : communities.keySet()) {
                scenes.add(defaultScene(id));
            }
            return scenes;
        });
        server.on("/ui/user/setCurrentCommunityForScene", c -> {
            Account account = c.user();
            Long id = community(c.param("communityId"));
            account.currentCommunityId = id;
            return scenes(account);
        });
        server.on("/namespace/getNamespaceDetail",
                c -> server.as(seed.getAsJsonObject("namespace").get("detail"), NamespaceDetailDTO.class));
        server.on("/user/syncActivity", c -> record(activities, c));
        server.on("/stat/postDevice", c -> {
            record(devices, c);
            return server.make(StatPostDeviceResponse.class, "sessionId", StandInServer.newToken());
        });
        server.on("/stat/postLog", c -> {
            for (int i = 0; c.param("logs[" + i + "]") != null; i++) {
                logs.add(c.param("logs[" + i + "]"));
            }
            return null;
        });
        server.on("/version/getUpgradeInfo", this::upgradeInfo);
        server.on("/version/getVersionUrls", c -> {
            JsonObject v = seed.getAsJsonObject("versions").getAsJsonObject(c.param("realm"));
            if (v == null) {
                return null;
            }
            return server.make(VersionUrlResponse.class,
                    "downloadUrl", server.page(v.get("downloadUrl").getAsString()),
                    "upgradeDescription", v.get("upgradeDescription").getAsString());
        });
        server.on("/user/listTreasure", c -> {
            c.user();
            JsonObject treasure = seed.getAsJsonObject("treasure").deepCopy();
            treasure.addProperty("businessUrl", server.getBaseUrl() + treasure.get("businessUrl").getAsString());
            return server.as(treasure, ListTreasureResponse.class);
        });
        // The user's companies in the community (any community for 0: a company scene has none).
        server.on("/enterprise/listUserRelatedEnterprises", c -> {
            List<EnterpriseDTO> enterprises = new ArrayList<>();
            String communityId = c.param("communityId");
            for (SceneDTO scene : c.user().scenes) {
                if ("organization".equals(scene.getEntityType()) && (communityId == null || "0".equals(communityId)
                        || communityId.equals(String.valueOf(scene.getCommunityId())))) {
                    JsonObject org = server.gson().fromJson(scene.getEntityContent(), JsonObject.class);
                    enterprises.add(server.make(EnterpriseDTO.class, "id", org.get("id").getAsLong(),
                            "name", scene.getName(), "displayName", scene.getAliasName(), "communityName", scene.getCommunityName(),
                            "defaultForumId", org.get("defaultForumId")));
                }
            }
            return enterprises;
        });
        server.on("/share/shareNotify", c -> {
            Map<String, String> share = new LinkedHashMap<>(c.params);
            share.put("uid", String.valueOf(c.user().id));
            shares.add(share);
            return null;
        });
        server.onRaw("/apps", this::appPackage);
    }

    /** The operator's release of a realm (version, forceFlag, downloadUrl...), to change. */
    public JsonObject version(String realm) {
        return seed.getAsJsonObject("versions").getAsJsonObject(realm);
    }

    /** The operator's system settings (myPublishFlag, paymentPlatform), to change. */
    public JsonObject systemInfo() {
        return seed.getAsJsonObject("systemInfo");
    }

    /** The accounts by phone. */
    public Account account(String phone) {
        return accounts.get(phone);
    }

    /** The account with this user id, or null. */
    public Account account(long id) {
        for (Account account : accounts.values()) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    /** The user the device last registered for (system info), or null. */
    public Account deviceOwner(String deviceId) {
        return deviceId == null ? null : deviceOwners.get(deviceId);
    }

    /** The seeded communities by id (with their buildings). */
    public Map<Long, JsonObject> communities() {
        return communities;
    }

    /** The community a scene token belongs to, or null. */
    public Long communityOfScene(String sceneToken) {
        return sceneCommunities.get(sceneToken);
    }

    private Object signup(Call c) throws ApiError {
        String phone = c.param("userIdentifier");
        if (phone == null || phone.isEmpty()) {
            throw new ApiError(ERR_INPUT, "请输入手机号");
        }
        if (accounts.containsKey(phone) && !"1".equals(c.param("ifExistsThenOverride"))) {
            throw new ApiError(ERR_EXISTS, "该手机号已注册");
        }
        String signupToken = StandInServer.newToken();
        signups.put(signupToken, new String[]{phone, newCode(phone)});
        return signupToken;
    }

    private Object resendCode(Call c) throws ApiError {
        String[] signup = signups.get(c.param("signupToken"));
        if (signup == null) {
            throw new ApiError(ERR_INPUT, "请重新注册");
        }
        signup[1] = newCode(signup[0]);
        return null;
    }

    private String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        server.log("verification code for " + phone + ": " + code);
        return code;
    }

    private Object verifyAndLogon(Call c) throws ApiError {
        String[] signup = signups.get(c.param("signupToken"));
        if (signup == null) {
            throw new ApiError(ERR_INPUT, "请重新注册");
        }
        if (!signup[1].equals(c.param("verificationCode"))) {
            throw new ApiError(ERR_VERIFICATION_CODE, "验证码错误");
        }
        signups.remove(c.param("signupToken"));
        return logonResponse(createAccount(signup[0], c.param("initialPassword")), null);
    }

    /**
     * A new account (replacing one with the same phone), as a finished sign-up leaves it; tests may
     * call it to start from a user. The password is the digest the app sends.
     */
    public Account createAccount(String phone, String password) {
        Account account = new Account(nextUserId++, phone);
        account.password = password;
        account.profile.addProperty("id", account.id);
        // not told, as the account info step after sign-up sends it when no gender is picked
        account.profile.addProperty("gender", Gender.SECRET.getCode());
        account.profile.add("phones", server.gson().toJsonTree(Collections.singletonList(phone)));
        accounts.put(phone, account);
        return account;
    }

    /** A finished phone change: the account answers to the new phone. */
    public void changePhone(Account account, String phone) {
        accounts.remove(account.phone);
        account.phone = phone;
        account.profile.add("phones", server.gson().toJsonTree(Collections.singletonList(phone)));
        accounts.put(phone, account);
    }

    /** A log on from another device than the account's earlier ones ends their sessions (100018). */
    private Object logon(Call c) throws ApiError {
        Account account = accounts.get(c.param("userIdentifier"));
        if (account == null || account.password == null || !account.password.equals(c.param("password"))) {
            throw new ApiError(ERR_ACCOUNT, "用户名或密码错误");
        }
        String device = c.param("deviceIdentifier");
        for (Iterator<Map.Entry<String, Object[]>> i = logons.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, Object[]> logon = i.next();
            if (logon.getValue()[0] == account && device != null && !device.equals(logon.getValue()[1])) {
                server.kickOff(logon.getKey(), "您的账号已在另一台设备登录");
                i.remove();
            }
        }
        LogonCommandResponse response = logonResponse(account, null);
        logons.put(response.getLoginToken(), new Object[]{account, device});
        return response;
    }

    /** The server forgets the token's session (as after its restart) until the app logs on by token. */
    public void dropSession(String token) {
        droppedSessions.put(token, server.accountOf(token));
        server.revokeToken(token);
    }

    /** A null token: a new one. */
    private LogonCommandResponse logonResponse(Account account, String token) {
        return server.make(LogonCommandResponse.class,
                "uid", account.id,
                "loginToken", token != null ? token : server.issueToken(account),
                "contentServer", server.getHostPort(),
                "accessPoints", Collections.singletonList(server.part(MessageSockets.class).hostPort()));
    }

    private UserInfo userInfo(Account account) {
        return server.as(account.profile, UserInfo.class);
    }

    /** Stores the given profile fields; an uploaded avatar's URI also gives its URL. */
    private Object setUserInfo(Call c) throws ApiError {
        Account account = c.user();
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (!e.getKey().equals("id") && StandInServer.hasField(UserInfo.class, e.getKey())) {
                account.profile.addProperty(e.getKey(), e.getValue());
            }
        }
        String avatarUri = c.param("avatarUri");
        if (avatarUri != null) {
            account.profile.addProperty("avatarUrl", server.part(Uploads.class).urlOf(avatarUri));
        }
        return null;
    }

    private Long community(String id) throws ApiError {
        try {
            if (id != null && communities.containsKey(Long.valueOf(id))) {
                return Long.valueOf(id);
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(ERR_INPUT, "没有这个社区");
    }

    /** The default scene of the current community, then the scenes other parts added. */
    private List<SceneDTO> scenes(Account account) {
        List<SceneDTO> scenes = new ArrayList<>();
        if (account.currentCommunityId != null) {
            scenes.add(defaultScene(account.currentCommunityId));
        }
        scenes.addAll(account.scenes);
        return scenes;
    }

    /** A community seen without a family or company: "park_tourist" in a commercial one. */
    private SceneDTO defaultScene(long communityId) {
        JsonObject c = communities.get(communityId);
        String token = "community-" + communityId;
        sceneCommunities.put(token, communityId);
        String name = c.get("name").getAsString();
        byte type = c.get("communityType").getAsByte();
        return server.make(SceneDTO.class,
                "sceneToken", token,
                "sceneType", type == 1 ? "park_tourist" : "default",
                "entityType", "community",
                "entityContent", server.gson().toJson(server.as(c, CommunityDTO.class)),
                "name", name,
                "aliasName", name,
                "titleName", name,
                "communityId", communityId,
                "communityName", name,
                "communityType", type);
    }

    private Object record(List<Map<String, String>> list, Call c) {
        list.add(new LinkedHashMap<>(c.params));
        return null;
    }

    /**
     * The package a realm's download URL names: an offline web app's files (seed "files" of the
     * realm) zipped; a realm without files (the app itself) has no package here.
     */
    private void appPackage(HttpExchange exchange, String path, Map<String, String> params, String type, byte[] body)
            throws IOException {
        JsonObject files = null;
        for (Map.Entry<String, JsonElement> realm : seed.getAsJsonObject("versions").entrySet()) {
            JsonObject v = realm.getValue().getAsJsonObject();
            if (path.equals(v.get("downloadUrl").getAsString()) && v.has("files")) {
                files = v.getAsJsonObject("files");
            }
        }
        if (files == null) {
            StandInServer.send(exchange, 404, "text/plain", ("no package " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, JsonElement> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        server.log("GET " + path);
        StandInServer.send(exchange, 200, "application/zip", zip.toByteArray());
    }

    /** The configured version of the realm; an unknown realm is told to keep its version. */
    private Object upgradeInfo(Call c) {
        JsonObject v = seed.getAsJsonObject("versions").getAsJsonObject(c.param("realm"));
        Object target = v != null ? server.as(v.get("version"), VersionDTO.class)
                : server.make(VersionDTO.class, "major", c.param("currentVersion.major"),
                "minor", c.param("currentVersion.minor"), "revision", c.param("currentVersion.revision"));
        return server.make(UpgradeInfoResponse.class,
                "forceFlag", v == null ? 0 : v.get("forceFlag").getAsInt(),
                "targetVersion", target);
    }
}
