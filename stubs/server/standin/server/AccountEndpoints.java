// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.servicehotline.HotlineDTO;
import com.taltevo.rest.servicehotline.HotlineSubject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * The account beyond the start path: region codes, the user agreement (a page served at its seeded
 * path), password reset by SMS code, password change, phone change (code to the old phone, then to
 * the new one) and the appeal when the old phone is lost, feedback and reports, and the service
 * hotlines of each community (seed/account.json; the hotline staff are accounts without password).
 * Codes are "sent" to the server log like the sign-up codes.
 */
public class AccountEndpoints implements StandInServer.Endpoints {

    private StandInServer server;
    private JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    /** Password reset: the code sent to each phone, and the phones whose code was checked. */
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, Boolean> resetChecked = new HashMap<>();
    /** Phone change per user: the pending code, the new phone it went to (null: the old phone), and whether the old phone was verified. */
    private final Map<Long, String[]> phoneChange = new HashMap<>();
    private final Map<Long, Boolean> oldPhoneVerified = new HashMap<>();
    private final Map<String, Long> hotlineStaff = new LinkedHashMap<>();
    /** What users sent: feedback and reports (the command's fields plus "userId"), appeals. */
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final List<Map<String, String>> appeals = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("account");
        for (JsonElement h : seed.getAsJsonArray("hotlines")) {
            String phone = h.getAsJsonObject().get("staffPhone").getAsString();
            hotlineStaff.put(phone, server.part(CoreEndpoints.class).createAccount(phone, null).id);
        }
        final JsonObject agreement = seed.getAsJsonObject("agreement");
        server.onRaw("/docs", (exchange, path, params, type, body) -> StandInServer.send(exchange, 200,
                "text/html;charset=UTF-8", agreement.get("html").getAsString().getBytes(StandardCharsets.UTF_8)));
        server.on("/user/appAgreements", c -> server.getBaseUrl() + agreement.get("path").getAsString());
        server.on("/region/listRegionCodes", c -> {
            List<RegionCodeDTO> codes = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("regionCodes")) {
                codes.add(server.as(e, RegionCodeDTO.class));
            }
            return codes;
        });
        server.on("/user/resendVerificationCodeByIdentifierAndAppKey", this::sendResetCode);
        server.on("/user/checkVerifyCode", this::checkResetCode);
        server.on("/user/resetPassword", this::resetPassword);
        server.on("/user/setPassword", this::setPassword);
        server.on("/user/sendVerificationCodeByResetIdentifier", this::sendPhoneChangeCode);
        server.on("/user/verifyResetIdentifierCode", this::verifyPhoneChangeCode);
        server.on("/user/createResetIdentifierAppeal", c -> record(appeals, c, null));
        server.on("/user/feedback", c -> record(feedback, c, c.user()));
        server.on("/hotline/getHotlineSubject", c -> {
            c.user();
            List<HotlineSubject> subjects = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("hotlineSubjects")) {
                subjects.add(server.as(e, HotlineSubject.class));
            }
            return server.make(com.taltevo.rest.servicehotline.GetHotlineSubjectResponse.class, "subjects", subjects);
        });
        server.on("/hotline/getHotlineList", c -> {
            c.user();
            List<HotlineDTO> hotlines = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("hotlines")) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("communityId").getAsString().equals(c.param("ownerId"))
                        && (c.param("serviceType") == null || h.get("serviceType").getAsString().equals(c.param("serviceType")))) {
                    hotlines.add(server.make(HotlineDTO.class, "name", h.get("name").getAsString(),
                            "contact", h.get("contact").getAsString(), "description", h.get("description").getAsString(),
                            "userId", hotlineStaff.get(h.get("staffPhone").getAsString())));
                }
            }
            return server.make(com.taltevo.rest.servicehotline.GetHotlineListResponse.class, "hotlines", hotlines);
        });
    }

    /** The user id of the staff member behind a seeded hotline phone. */
    public Long hotlineStaff(String phone) {
        return hotlineStaff.get(phone);
    }

    private String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        server.log("verification code for " + phone + ": " + code);
        return code;
    }

    private Object sendResetCode(Call c) throws ApiError {
        String phone = c.param("identifier");
        if (phone == null || server.part(CoreEndpoints.class).account(phone) == null) {
            throw new ApiError(CoreEndpoints.ERR_ACCOUNT, "该手机号未注册");
        }
        resetCodes.put(phone, newCode(phone));
        resetChecked.remove(phone);
        return null;
    }

    private Object checkResetCode(Call c) throws ApiError {
        String phone = c.param("identifierToken");
        if (phone == null || resetCodes.get(phone) == null || !resetCodes.get(phone).equals(c.param("verifyCode"))) {
            throw new ApiError(CoreEndpoints.ERR_VERIFICATION_CODE, "验证码错误");
        }
        resetChecked.put(phone, true);
        return null;
    }

    private Object resetPassword(Call c) throws ApiError {
        String phone = c.param("identifierToken");
        if (phone == null || resetChecked.remove(phone) == null) {
            throw new ApiError(CoreEndpoints.ERR_VERIFICATION_CODE, "请先验证手机号");
        }
        resetCodes.remove(phone);
        server.part(CoreEndpoints.class).account(phone).password = c.param("newPassword");
        return null;
    }

    private Object setPassword(Call c) throws ApiError {
        Account account = c.user();
        if (account.password == null || !account.password.equals(c.param("oldPassword"))) {
            throw new ApiError(CoreEndpoints.ERR_ACCOUNT, "原密码错误");
        }
        account.password = c.param("newPassword");
        return null;
    }

    /** Without an identifier the code goes to the user's phone; with one, to that new phone. */
    private Object sendPhoneChangeCode(Call c) throws ApiError {
        Account account = c.user();
        String newPhone = c.param("identifier");
        if (newPhone != null) {
            if (!Boolean.TRUE.equals(oldPhoneVerified.get(account.id))) {
                throw new ApiError(CoreEndpoints.ERR_VERIFICATION_CODE, "请先验证原手机号");
            }
            if (server.part(CoreEndpoints.class).account(newPhone) != null) {
                throw new ApiError(CoreEndpoints.ERR_EXISTS, "该手机号已注册");
            }
        }
        phoneChange.put(account.id, new String[]{newCode(newPhone != null ? newPhone : account.phone), newPhone});
        return null;
    }

    private Object verifyPhoneChangeCode(Call c) throws ApiError {
        Account account = c.user();
        String[] pending = phoneChange.get(account.id);
        if (pending == null || !pending[0].equals(c.param("verificationCode"))) {
            throw new ApiError(CoreEndpoints.ERR_VERIFICATION_CODE, "验证码错误");
        }
        phoneChange.remove(account.id);
        if (pending[1] == null) {
            oldPhoneVerified.put(account.id, true);
        } else {
            oldPhoneVerified.remove(account.id);
            server.part(CoreEndpoints.class).changePhone(account, pending[1]);
        }
        return null;
    }

    private Object record(List<Map<String, String>> list, Call c, Account account) {
        Map<String, String> entry = new LinkedHashMap<>(c.params);
        entry.remove("token");
        if (account != null) {
            entry.put("userId", String.valueOf(account.id));
        }
        list.add(entry);
        return null;
    }
}
