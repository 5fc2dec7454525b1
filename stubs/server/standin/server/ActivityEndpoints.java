// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.rest.activity.ActivityAttachmentDTO;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ActivityListResponse;
import com.taltevo.rest.activity.ActivityMemberDTO;
import com.taltevo.rest.activity.ListActivitiesReponse;
import com.taltevo.rest.activity.ListActivityAttachmentsResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.organization.CheckOfficalPrivilegeResponse;
import com.taltevo.rest.qrcode.QRCodeDTO;
import com.taltevo.rest.ui.activity.ListActivityCategoryReponse;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneReponse;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import standin.server.StandInServer.ApiError;

/**
 * Community events. An event is a forum topic (embedded app 3) whose embedded JSON is the event:
 * this part wraps the forum's topic calls to create, show and delete the event with its topic, and
 * keeps the sign-ups (roster: pending, confirmed, checked in, paid), favourites, attachments and
 * the pay orders of paid events (through PayEndpoints; paying is only done by a test). The
 * operator's categories, official publishers and events are in seed/activity.json. A user's
 * status in an event: 1 not signed up, 2 signed up (waiting for confirmation where needed),
 * 3 checked in, 4 confirmed.
 */
public class ActivityEndpoints implements StandInServer.Endpoints {

    public static final int ERR_STATE = 10201;
    private static final int PAGE = 20;

    private StandInServer server;
    private JsonObject seed;
    private long nextActivityId = 100;
    private long nextRosterId = 1;
    private long nextOrder = 770001;
    /** Events by id: the ActivityDTO fields plus communityId, categoryId, contentCategoryId, officialFlag, creator. */
    public final Map<Long, JsonObject> activities = new LinkedHashMap<>();
    /** Sign-ups by event, then by user (ActivityMemberDTO fields plus orderNo, orderTime). */
    private final Map<Long, Map<Long, JsonObject>> rosters = new HashMap<>();
    private final Map<Long, Set<Long>> favourites = new HashMap<>();
    private final Map<Long, List<JsonObject>> attachments = new HashMap<>();
    /** Downloads reported per attachment id. */
    public final Map<Long, Integer> downloads = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("activity");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject a = s.deepCopy();
            long start = now + s.get("startInHours").getAsLong() * 3600000L;
            a.addProperty("startTime", time(start));
            a.addProperty("stopTime", time(start + s.get("lengthHours").getAsLong() * 3600000L));
            a.addProperty("signupEndTime", time(start - s.get("signupCloseHoursBefore").getAsLong() * 3600000L));
            a.addProperty("postId", s.get("topicId").getAsLong());
            a.addProperty("forumId", 1L);
            a.addProperty("status", 2);
            for (String k : new String[]{"startInHours", "lengthHours", "signupCloseHoursBefore", "attachments", "topicId"}) {
                a.remove(k);
            }
            long id = a.get("activityId").getAsLong();
            activities.put(id, a);
            List<JsonObject> files = new ArrayList<>();
            if (s.has("attachments")) {
                for (JsonElement f : s.getAsJsonArray("attachments")) {
                    String name = f.getAsJsonObject().get("name").getAsString();
                    byte[] data = f.getAsJsonObject().get("content").getAsString().getBytes(StandardCharsets.UTF_8);
                    String uri = server.part(Uploads.class).store("file", name, data, 0);
                    JsonObject att = new JsonObject();
                    att.addProperty("id", id * 100 + files.size() + 1);
                    att.addProperty("activityId", id);
                    att.addProperty("name", name);
                    att.addProperty("fileSize", data.length);
                    att.addProperty("contentUrl", server.part(Uploads.class).urlOf(uri));
                    files.add(att);
                }
            }
            attachments.put(id, files);
            JsonObject topic = new JsonObject();
            topic.addProperty("id", s.get("topicId").getAsLong());
            topic.addProperty("forumId", 1L);
            topic.addProperty("communityId", a.get("communityId").getAsLong());
            topic.addProperty("subject", a.get("subject").getAsString());
            topic.addProperty("content", a.get("description").getAsString());
            topic.addProperty("contentCategory", 1010L);
            topic.addProperty("embeddedAppId", 3L);
            topic.addProperty("creatorUid", 0L);
            topic.addProperty("createTime", now);
            topic.addProperty("ownerToken", "topic-" + s.get("topicId").getAsLong());
            topic.addProperty("interactFlag", 1);
            topic.addProperty("viewCount", 0);
            topic.add("attachments", new JsonArray());
            topic.addProperty("embeddedJson", server.gson().toJson(dto(a, null)));
            forum().topics.put(s.get("topicId").getAsLong(), topic);
        }

        StandInServer.Handler newTopic = server.handler("/ui/forum/newTopicByScene");
        server.on("/ui/forum/newTopicByScene", c -> {
            Object answer = newTopic.handle(c);
            if ("3".equals(c.param("embeddedAppId"))) {
                create(c);
            }
            return answer;
        });
        StandInServer.Handler getTopic = server.handler("/forum/getTopic");
        server.on("/forum/getTopic", c -> {
            creators();
            PostDTO post = (PostDTO) getTopic.handle(c);
            JsonObject a = byPost(post.getId());
            if (a != null) {
                post.setEmbeddedJson(embedded(a, c.user()));
            }
            return post;
        });
        StandInServer.Handler deleteTopic = server.handler("/forum/deleteTopic");
        server.on("/forum/deleteTopic", c -> {
            creators();
            Object answer = deleteTopic.handle(c);
            JsonObject a = byPost(Long.valueOf(c.param("topicId")));
            if (a != null) {
                a.addProperty("status", 0);
            }
            return answer;
        });
        // an event's check-in code is active (status 2) as long as the event is
        StandInServer.Handler newQRCode = server.handler("/qrcode/newQRCode");
        server.on("/qrcode/newQRCode", c -> {
            QRCodeDTO qr = (QRCodeDTO) newQRCode.handle(c);
            if (qr != null && qr.getStatus() == null && "9".equals(c.param("actionType"))) {
                qr.setStatus((byte) 2);
            }
            return qr;
        });
        for (String api : new String[]{"/user/userFavorite", "/user/cancelFavorite"}) {
            StandInServer.Handler favourite = server.handler(api);
            final boolean add = api.equals("/user/userFavorite");
            server.on(api, c -> {
                Object answer = favourite.handle(c);
                JsonObject a = byPost(Long.valueOf(c.param("targetId")));
                if (a != null && "activity".equals(c.param("targetType"))) {
                    Set<Long> set = favourites.computeIfAbsent(id(a), k -> new HashSet<>());
                    if (add) {
                        set.add(c.user().id);
                    } else {
                        set.remove(c.user().id);
                    }
                }
                return answer;
            });
        }

        server.on("/activity/listActivityCategory", c -> {
            List<ActivityCategoryDTO> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("categories")) {
                list.add(server.as(e, ActivityCategoryDTO.class));
            }
            return server.make(ListActivityCategoryReponse.class, "activityCategoryList", list);
        });
        server.on("/org/checkOfficalPrivilegeByScene", c -> {
            Account user = c.user();
            boolean official = false;
            for (JsonElement phone : seed.getAsJsonArray("officialPublishers")) {
                official |= phone.getAsString().equals(user.phone);
            }
            return server.make(CheckOfficalPrivilegeResponse.class, "officialFlag", (byte) (official ? 1 : 0));
        });
        server.on("/ui/activity/listOfficialActivitiesByScene", c -> {
            Account user = c.user();
            long community = community(c, user);
            Long category = number(c.param("categoryId"));
            ListActivitiesReponse page = page(c, select(a -> community == a.get("communityId").getAsLong() && flag(a, "officialFlag")
                    && (category == null || category == 0 || category == number(a, "categoryId"))), user);
            return server.make(ListOfficialActivitiesBySceneReponse.class, "activities", page.getActivities(),
                    "nextPageAnchor", page.getNextPageAnchor());
        });
        server.on("/ui/activity/listNearbyActivitiesByScene", c -> {
            Account user = c.user();
            long community = community(c, user);
            Long category = number(c.param("categoryId"));
            Long content = number(c.param("contentCategoryId"));
            return page(c, select(a -> community == a.get("communityId").getAsLong()
                    && (category == null || category == 0 || category == number(a, "categoryId"))
                    && (content == null || content == 0 || content == number(a, "contentCategoryId"))), user);
        });
        server.on("/activity/listActivitiesByNamespaceIdAndTag", c -> {
            Account user = c.userOrNull();
            long community = community(c, user);
            String tag = c.param("tag");
            Long category = number(c.param("categoryId"));
            return page(c, select(a -> community == a.get("communityId").getAsLong()
                    && (tag == null || tag.isEmpty() || tag.equals(text(a, "tag")) || tag.equals(categoryName(a)))
                    && (category == null || category == 0 || category == number(a, "categoryId")
                    || category == number(a, "contentCategoryId"))), user);
        });
        server.on("/user/listActivityFavorite", c -> {
            Account user = c.user();
            return page(c, select(a -> favourites.getOrDefault(id(a), new HashSet<>()).contains(user.id)), user);
        });
        server.on("/user/listSignupActivities", c -> {
            Account user = c.user();
            return page(c, select(a -> roster(a, user) != null), user);
        });
        server.on("/user/listPostedActivities", c -> {
            Account user = c.user();
            long owner = c.param("ownerUid") == null ? user.id : Long.parseLong(c.param("ownerUid"));
            return page(c, select(a -> creator(a) == owner), user);
        });

        server.on("/activity/signup", this::signup);
        server.on("/activity/cancelSignup", c -> {
            Account user = c.user();
            JsonObject a = activity(c);
            JsonObject r = roster(a, user);
            if (r == null) {
                throw new ApiError(ERR_STATE, "未报名");
            }
            rosters.get(id(a)).remove(user.id);
            ActivityDTO dto = dto(a, user);
            if (r.has("payFlag") && r.get("payFlag").getAsByte() == 1) {
                dto.setUserPayFlag((byte) 2);
            }
            return dto;
        });
        server.on("/activity/checkin", c -> {
            Account user = c.user();
            JsonObject a = activity(c);
            JsonObject r = roster(a, user);
            if (r == null || r.get("confirmFlag").getAsInt() != 1) {
                throw new ApiError(ERR_STATE, "未报名或报名未确认");
            }
            if (r.has("payFlag") && r.get("payFlag").getAsByte() == 0) {
                throw new ApiError(ERR_STATE, "请先支付");
            }
            r.addProperty("checkinFlag", 1);
            return dto(a, user);
        });
        server.on("/activity/createSignupOrder", c -> server.part(PayEndpoints.class).commonOrder(order(c)));
        server.on("/activity/createSignupOrderV2", c -> {
            PayEndpoints.Order order = order(c);
            return server.part(PayEndpoints.class).preOrder(order, Long.parseLong(c.param("activityId")));
        });
        server.on("/activity/findActivityDetails", this::details);
        server.on("/activity/confirm", c -> {
            JsonObject r = organised(c, c.param("rosterId"));
            r.addProperty("confirmFlag", 1);
            return null;
        });
        server.on("/activity/reject", c -> {
            JsonObject r = organised(c, c.param("rosterId"));
            for (Map<Long, JsonObject> roster : rosters.values()) {
                roster.values().remove(r);
            }
            server.log("activity: roster " + c.param("rosterId") + " rejected: " + c.param("reason"));
            return null;
        });
        server.on("/activity/listActivityAttachments", c -> {
            JsonObject a = activity(c);
            List<JsonObject> files = attachments.getOrDefault(id(a), new ArrayList<>());
            int from = c.param("pageAnchor") == null ? 0 : Integer.parseInt(c.param("pageAnchor"));
            List<ActivityAttachmentDTO> list = new ArrayList<>();
            for (int i = from; i < files.size() && i < from + PAGE; i++) {
                list.add(server.as(files.get(i), ActivityAttachmentDTO.class));
            }
            return server.make(ListActivityAttachmentsResponse.class, "attachments", list,
                    "nextPageAnchor", from + PAGE < files.size() ? (long) (from + PAGE) : null);
        });
        server.on("/activity/downloadActivityAttachment", c -> {
            c.user();
            long id = Long.parseLong(c.param("attachmentId"));
            downloads.merge(id, 1, Integer::sum);
            return null;
        });
    }

    private ForumEndpoints forum() {
        return server.part(ForumEndpoints.class);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static long id(JsonObject a) {
        return a.get("activityId").getAsLong();
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static Long number(String s) {
        return s == null || s.isEmpty() ? null : Long.valueOf(s);
    }

    private static long number(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsLong() : 0;
    }

    private static boolean flag(JsonObject o, String name) {
        return number(o, name) == 1;
    }

    private String categoryName(JsonObject a) {
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsLong() == number(a, "contentCategoryId")) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** The organiser: the user who posted it, or the seeded organiser's account once it exists. */
    private long creator(JsonObject a) {
        if (a.has("creatorUid")) {
            return a.get("creatorUid").getAsLong();
        }
        Account account = a.has("creatorPhone") ? server.part(CoreEndpoints.class).account(a.get("creatorPhone").getAsString()) : null;
        return account == null ? 0 : account.id;
    }

    /** Seeded topics get their organiser as creator once that account exists. */
    private void creators() {
        for (JsonObject a : activities.values()) {
            JsonObject topic = forum().topics.get(a.get("postId").getAsLong());
            if (topic != null) {
                topic.addProperty("creatorUid", creator(a));
            }
        }
    }

    private long community(Call c, Account user) {
        Long id = number(c.param("communityId"));
        return id != null && id != 0 ? id : ServicesEndpoints.community(server, c.param("sceneToken"), user);
    }

    private JsonObject byPost(Long postId) {
        for (JsonObject a : activities.values()) {
            if (postId != null && postId == a.get("postId").getAsLong()) {
                return a;
            }
        }
        return null;
    }

    private JsonObject activity(Call c) throws ApiError {
        JsonObject a = c.param("activityId") == null ? null : activities.get(Long.valueOf(c.param("activityId")));
        if (a == null || a.get("status").getAsInt() == 0) {
            throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "活动不存在");
        }
        return a;
    }

    private JsonObject roster(JsonObject a, Account user) {
        return user == null ? null : rosters.getOrDefault(id(a), new HashMap<>()).get(user.id);
    }

    private List<JsonObject> select(Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : activities.values()) {
            if (a.get("status").getAsInt() != 0 && test.test(a)) {
                list.add(0, a);
            }
        }
        return list;
    }

    private List<ActivityDTO> dtos(List<JsonObject> list, Account viewer) {
        List<ActivityDTO> dtos = new ArrayList<>();
        for (JsonObject a : list) {
            dtos.add(dto(a, viewer));
        }
        return dtos;
    }

    private ListActivitiesReponse page(Call c, List<JsonObject> list, Account viewer) {
        int from = c.param("pageAnchor") == null ? 0 : Integer.parseInt(c.param("pageAnchor"));
        int size = c.param("pageSize") == null ? PAGE : Integer.parseInt(c.param("pageSize"));
        List<JsonObject> slice = list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
        return server.make(ListActivitiesReponse.class, "activities", dtos(slice, viewer),
                "nextPageAnchor", from + size < list.size() ? (long) (from + size) : null);
    }

    /** The event as the viewer (null: nobody in particular) sees it. */
    private ActivityDTO dto(JsonObject a, Account viewer) {
        JsonObject v = a.deepCopy();
        long now = System.currentTimeMillis();
        v.addProperty("systemTime", now);
        v.addProperty("processStatus", now < millis(text(a, "startTime")) ? 1 : now < millis(text(a, "stopTime")) ? 2 : 3);
        int confirmed = 0;
        int checkedIn = 0;
        int paid = 0;
        for (JsonObject r : rosters.getOrDefault(id(a), new HashMap<>()).values()) {
            if (r.get("confirmFlag").getAsInt() == 1) {
                confirmed++;
                checkedIn += r.get("checkinFlag").getAsInt();
                paid += r.has("payFlag") && r.get("payFlag").getAsByte() == 1 ? 1 : 0;
            }
        }
        v.addProperty("enrollUserCount", confirmed);
        v.addProperty("checkinUserCount", checkedIn);
        v.addProperty("unCheckinUserCount", confirmed - checkedIn);
        v.addProperty("payUserCount", paid);
        v.addProperty("unPayUserCount", flag(a, "chargeFlag") ? confirmed - paid : 0);
        v.addProperty("activityAttachmentFlag", !attachments.getOrDefault(id(a), new ArrayList<>()).isEmpty());
        v.addProperty("favoriteFlag", viewer != null && favourites.getOrDefault(id(a), new HashSet<>()).contains(viewer.id) ? 1 : 0);
        JsonObject r = roster(a, viewer);
        int status = 1;
        if (r != null) {
            if (r.get("checkinFlag").getAsInt() == 1) {
                status = 3;
            } else if (r.get("confirmFlag").getAsInt() == 1 && flag(a, "confirmFlag")) {
                status = 4;
            } else {
                status = 2;
            }
            if (r.has("payFlag")) {
                v.add("userPayFlag", r.get("payFlag"));
                if (r.get("payFlag").getAsByte() == 0) {
                    long deadline = (r.has("orderTime") ? r.get("orderTime").getAsLong() : r.get("signupTime").getAsLong())
                            + seed.get("payMinutes").getAsLong() * 60000L;
                    v.addProperty("userOrderCountdown", Math.max(0, deadline - now));
                }
            }
        }
        v.addProperty("userActivityStatus", status);
        return server.as(v, ActivityDTO.class);
    }

    /**
     * The embedded JSON of an event's topic as /forum/getTopic answers it: the event as the viewer
     * sees it, wrapped as the detail screen reads it. Topics in lists carry the bare event, which the
     * post's embedded view reads.
     */
    private String embedded(JsonObject a, Account viewer) {
        return server.gson().toJson(server.make(ActivityListResponse.class, "activity", dto(a, viewer)));
    }

    private void create(Call c) throws ApiError {
        Account user = c.user();
        JsonObject topic = null;
        for (JsonObject t : forum().topics.values()) {
            topic = t;
        }
        JsonObject post = server.gson().fromJson(c.param("embeddedJson"), JsonObject.class);
        if (post == null || text(post, "subject") == null || text(post, "startTime") == null || text(post, "endTime") == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "活动信息不完整");
        }
        JsonObject a = new JsonObject();
        long id = nextActivityId++;
        a.addProperty("activityId", id);
        a.addProperty("postId", topic.get("id").getAsLong());
        a.add("forumId", topic.get("forumId"));
        a.add("communityId", topic.get("communityId"));
        a.addProperty("creatorUid", user.id);
        a.addProperty("status", 2);
        for (String k : new String[]{"subject", "description", "startTime", "signupEndTime", "location", "latitude", "longitude",
                "tag", "checkinFlag", "confirmFlag", "allDayFlag", "categoryId", "contentCategoryId", "officialFlag"}) {
            if (post.has(k)) {
                a.add(k, post.get(k));
            }
        }
        a.add("stopTime", post.get("endTime"));
        if (text(post, "posterUri") != null) {
            a.addProperty("posterUrl", server.part(Uploads.class).urlOf(text(post, "posterUri")));
        }
        if (c.param("maxQuantity") != null) {
            a.addProperty("maxQuantity", Integer.parseInt(c.param("maxQuantity")));
        }
        activities.put(id, a);
        attachments.put(id, new ArrayList<>());
        topic.addProperty("embeddedJson", server.gson().toJson(dto(a, null)));
    }

    private Object signup(Call c) throws ApiError {
        Account user = c.user();
        JsonObject a = activity(c);
        if (roster(a, user) != null) {
            throw new ApiError(ERR_STATE, "已报名");
        }
        long now = System.currentTimeMillis();
        if (text(a, "signupEndTime") != null && now > millis(text(a, "signupEndTime"))) {
            throw new ApiError(ERR_STATE, "报名已截止");
        }
        ActivityDTO before = dto(a, null);
        if (before.getMaxQuantity() != null && before.getEnrollUserCount() >= before.getMaxQuantity()) {
            throw new ApiError(ERR_STATE, "活动已报满");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", nextRosterId++);
        r.addProperty("uid", user.id);
        r.addProperty("userName", c.param("realName"));
        JsonArray phones = new JsonArray();
        phones.add(c.param("phone") != null ? c.param("phone") : user.phone);
        r.add("phone", phones);
        r.addProperty("confirmFlag", flag(a, "confirmFlag") ? 0 : 1);
        r.addProperty("checkinFlag", 0);
        r.addProperty("creatorFlag", creator(a) == user.id ? 1 : 0);
        r.addProperty("signupTime", now);
        if (flag(a, "chargeFlag")) {
            r.addProperty("payFlag", (byte) 0);
        }
        rosters.computeIfAbsent(id(a), k -> new LinkedHashMap<>()).put(user.id, r);
        return dto(a, user);
    }

    /** The pay order of the user's unpaid sign-up: the open one, or a new one. */
    private PayEndpoints.Order order(Call c) throws ApiError {
        Account user = c.user();
        JsonObject a = activity(c);
        JsonObject r = roster(a, user);
        if (r == null || !r.has("payFlag") || r.get("payFlag").getAsByte() != 0) {
            throw new ApiError(ERR_STATE, "无需支付");
        }
        PayEndpoints pay = server.part(PayEndpoints.class);
        PayEndpoints.Order order = r.has("orderNo") ? pay.order(r.get("orderNo").getAsString()) : null;
        if (order == null) {
            order = pay.newOrder(String.valueOf(nextOrder++), a.get("chargePrice").getAsBigDecimal(), text(a, "subject"),
                    "activity", () -> r.addProperty("payFlag", (byte) 1));
            r.addProperty("orderNo", order.orderNo);
            r.addProperty("orderTime", System.currentTimeMillis());
        }
        return order;
    }

    /** The sign-up with this roster id, when the caller organises its event. */
    private JsonObject organised(Call c, String rosterId) throws ApiError {
        Account user = c.user();
        for (Map.Entry<Long, Map<Long, JsonObject>> e : rosters.entrySet()) {
            for (JsonObject r : e.getValue().values()) {
                if (String.valueOf(r.get("id").getAsLong()).equals(rosterId)) {
                    if (creator(activities.get(e.getKey())) != user.id) {
                        throw new ApiError(403, "只有发起人可以审核");
                    }
                    return r;
                }
            }
        }
        throw new ApiError(ERR_STATE, "报名不存在");
    }

    private Object details(Call c) throws ApiError {
        Account user = c.user();
        JsonObject a = activity(c);
        List<ActivityMemberDTO> list = new ArrayList<>();
        long from = c.param("anchor") == null ? 0 : Long.parseLong(c.param("anchor"));
        Long next = null;
        for (JsonObject r : rosters.getOrDefault(id(a), new HashMap<>()).values()) {
            if (r.get("id").getAsLong() > from) {
                if (list.size() == PAGE) {
                    next = list.get(PAGE - 1).getId();
                    break;
                }
                list.add(server.as(r, ActivityMemberDTO.class));
            }
        }
        return server.make(ActivityListResponse.class, "activity", dto(a, user), "roster", list, "nextAnchor", next,
                "creatorFlag", creator(a) == user.id ? 1 : 0);
    }
}
