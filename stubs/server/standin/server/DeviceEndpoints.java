// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.taltevo.rest.aclink.DoorAccessQRKeyDTO;
import com.taltevo.rest.aclink.ListDoorAccessQRKeyResponse;
import com.taltevo.rest.launchad.LaunchAdDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.wifi.ListWifiSettingResponse;
import com.taltevo.rest.wifi.VerifyWifiDTO;
import com.taltevo.rest.wifi.WifiSettingDTO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.server.StandInServer.ApiError;

/**
 * The launch ad (a zip holding the poster, at /ads/), the Wi-Fi networks of each community and
 * the door access of the park (seed/devices.json): a user's QR keys for the doors of the current
 * community, the lift storey of a lift-control key, and remote opening by hardware id.
 */
public class DeviceEndpoints implements StandInServer.Endpoints {

    public static final int ERR_DOOR = 10030;

    private StandInServer server;
    private JsonObject seed;
    /** The lift storey each user chose, by door id. */
    private final Map<Long, Map<Long, Long>> storeys = new HashMap<>();
    /** The doors opened remotely: "user phone -> door name". */
    public final List<String> openings = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("devices");
        server.on("/launchad/getLaunchAd", c -> {
            JsonObject ad = seed.getAsJsonObject("launchAd").deepCopy();
            String url = server.getBaseUrl() + "/ads/ad-" + ad.hashCode() + ".zip?v=1";
            ad.addProperty("contentUrl", url);
            ad.addProperty("contentUri", url);
            return server.as(ad, LaunchAdDTO.class);
        });
        server.onRaw("/ads", this::adZip);
        server.on("/wifi/listWifiSetting", c -> {
            c.user();
            List<WifiSettingDTO> list = new ArrayList<>();
            JsonArray ssids = seed.getAsJsonObject("wifi").getAsJsonArray(c.param("ownerId"));
            for (int i = 0; ssids != null && i < ssids.size(); i++) {
                list.add(server.make(WifiSettingDTO.class, "id", (long) i + 1, "ssid", ssids.get(i).getAsString(),
                        "ownerId", Long.valueOf(c.param("ownerId")), "ownerType", "community"));
            }
            return server.make(ListWifiSettingResponse.class, "requests", list);
        });
        server.on("/wifi/verifyWifi", c -> {
            c.user();
            JsonArray ssids = seed.getAsJsonObject("wifi").getAsJsonArray(c.param("ownerId"));
            boolean ours = false;
            for (int i = 0; ssids != null && i < ssids.size(); i++) {
                ours |= ssids.get(i).getAsString().equals(c.param("ssid"));
            }
            return server.make(VerifyWifiDTO.class, "status", (byte) (ours ? 1 : 0));
        });
        server.on("/aclink/listDoorAccessQRKey", c -> keys(c.user()));
        server.on("/aclink/updateAndQueryQR", c -> {
            Account account = c.user();
            JsonObject door = door("id", c.param("authId"));
            long storey = Long.parseLong(c.param("newStorey"));
            boolean allowed = false;
            for (JsonElement s : door.has("storeys") ? door.getAsJsonArray("storeys") : new JsonArray()) {
                allowed |= s.getAsJsonObject().get("storey").getAsLong() == storey;
            }
            if (!allowed) {
                throw new ApiError(ERR_DOOR, "没有该楼层权限");
            }
            storeys.computeIfAbsent(account.id, k -> new HashMap<>()).put(door.get("id").getAsLong(), storey);
            return keys(account);
        });
        server.on("/aclink/remoteOpenByHardwareId", c -> {
            Account account = c.user();
            JsonObject door = door("hardwareId", c.param("hardwareId"));
            if (!inCommunity(account, door.get("communityId").getAsLong())) {
                throw new ApiError(ERR_DOOR, "没有该门禁的权限");
            }
            openings.add(account.phone + " -> " + door.get("doorName").getAsString());
            return null;
        });
    }

    /** The user lives or works in the community (current community or a family/company scene). */
    static boolean inCommunity(Account account, long communityId) {
        if (Long.valueOf(communityId).equals(account.currentCommunityId)) {
            return true;
        }
        for (SceneDTO scene : account.scenes) {
            if (Long.valueOf(communityId).equals(scene.getCommunityId())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject door(String field, String value) throws ApiError {
        for (JsonElement e : seed.getAsJsonArray("doors")) {
            if (e.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(ERR_DOOR, "门禁不存在");
    }

    // The keys of the doors of the user's community; a key's code names the user and the door.
    private ListDoorAccessQRKeyResponse keys(Account account) {
        List<DoorAccessQRKeyDTO> keys = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("doors")) {
            JsonObject door = e.getAsJsonObject();
            if (!inCommunity(account, door.get("communityId").getAsLong())) {
                continue;
            }
            long id = door.get("id").getAsLong();
            String extra = null;
            if (door.has("storeys")) {
                JsonObject x = new JsonObject();
                Long chosen = storeys.getOrDefault(account.id, new HashMap<>()).get(id);
                x.addProperty("authStorey", chosen != null ? chosen : door.get("authStorey").getAsLong());
                x.addProperty("linglingId", "LL" + id);
                x.add("storeyInfos", door.get("storeys"));
                extra = x.toString();
            }
            keys.add(server.make(DoorAccessQRKeyDTO.class, "id", id, "doorName", door.get("doorName").getAsString(),
                    "doorDisplayName", door.has("doorDisplayName") ? door.get("doorDisplayName").getAsString() : null,
                    "qrDriver", door.get("qrDriver").getAsString(), "qrCodeKey", "K" + id + "-" + account.id,
                    "extra", extra, "currentTime", System.currentTimeMillis(),
                    "qrImageTimeout", door.has("qrImageTimeout") ? door.get("qrImageTimeout").getAsLong() : null));
        }
        return server.make(ListDoorAccessQRKeyResponse.class, "keys", keys,
                "qrIntro", server.getBaseUrl() + seed.get("qrIntro").getAsString(), "qrTimeout", 60L);
    }

    // The ad's content: a zip with the poster image (a plain coloured picture).
    private void adZip(HttpExchange exchange, String path, Map<String, String> params, String type, byte[] body)
            throws IOException {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 160; y++) {
                image.setRGB(x, y, 0x1E88E5);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(seed.getAsJsonObject("launchAd").get("file").getAsString()));
            out.write(png.toByteArray());
            out.closeEntry();
        }
        StandInServer.send(exchange, 200, "application/zip", zip.toByteArray());
    }
}
