package com.taltevo.utils;

import android.net.Uri;

import com.taltevo.android.vendor.modual.enterprisesettled.SettleActionData;
import com.taltevo.android.vendor.modual.park.ParkingRechargeActionData;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.common.AccessControlActionData;
import com.taltevo.rest.common.ActivityActionData;
import com.taltevo.rest.common.ActivityDetailActionData;
import com.taltevo.rest.common.ApplaunchAppActionData;
import com.taltevo.rest.common.BizDetailActionData;
import com.taltevo.rest.common.CheckInActivityActionData;
import com.taltevo.rest.common.DownAppActionData;
import com.taltevo.rest.common.ExchangeHallActionData;
import com.taltevo.rest.common.FamilyDetailActionData;
import com.taltevo.rest.common.GroupDetailActionData;
import com.taltevo.rest.common.HackerStudioActionData;
import com.taltevo.rest.common.MoreActionData;
import com.taltevo.rest.common.NavigationActionData;
import com.taltevo.rest.common.NewsActionData;
import com.taltevo.rest.common.OfficialActionData;
import com.taltevo.rest.common.OfficialActivityActionData;
import com.taltevo.rest.common.OfflineWebAppActionData;
import com.taltevo.rest.common.OpenMsgSessionActionData;
import com.taltevo.rest.common.PhoneCallActionData;
import com.taltevo.rest.common.PostByCategoryActionData;
import com.taltevo.rest.common.PostDetailActionData;
import com.taltevo.rest.common.PostNewActionData;
import com.taltevo.rest.common.RentalActionData;
import com.taltevo.rest.common.RouterActionData;
import com.taltevo.rest.common.SendMsgActionData;
import com.taltevo.rest.common.ThirdPartActionData;
import com.taltevo.rest.common.UserGroupActionData;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.rentalv2.admin.PayMode;
import com.taltevo.util.GsonJacksonDateAdapter;
import com.taltevo.util.GsonJacksonTimestampAdapter;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;
import java.util.Date;

/**
 * provides action(), generates router link
 */
public class Action2Router {

    /**
     * Passes "" as the title. Cases that add displayName therefore emit "displayName=" with an
     * empty value rather than leaving it out. A null title passed to the other overload is
     * left out.
     */
    public static String action(byte actionType, String actionData) {
        // The result is never null, because it passes through the not-found fallback of the
        // three-argument overload.
        return action(actionType, actionData, "");
    }

    public static String action(byte actionType, String actionData, String title) {
        String router = mapping(actionType, actionData, title);
        // mapping yields null for the action types that have no route here (for example
        // WIN_COUPON, PM_TASK and MEETINGROOM). It also yields null for ROUTER when there is no
        // payload or no url, and for any ActionType constant without a case. All of these end on
        // the same not-found link.
        if (null == router) {
            router = "zl://404";
        }
        return router;
    }

    /**
     * Every call builds a new Gson with adapters for Date and Timestamp, so fields of those types
     * are read by those adapters and not by Gson's default date handling. Gson returns null for a
     * null json string, and each case treats that as "no payload" and keeps the bare path.
     * Malformed JSON throws JsonSyntaxException, which is not caught here and leaves action() as
     * an exception.
     */
    private static <T> T fromJson(String json, Class<T> clazz) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new GsonJacksonDateAdapter());
        builder.registerTypeAdapter(Timestamp.class, new GsonJacksonTimestampAdapter());
        return builder.create().fromJson(json, clazz);
    }

    public static class Route {

        /**
         * Used verbatim and never encoded. It must not already hold a query part, or build() would
         * add a second "?".
         */
        private String path;
        /**
         * Never null after construction. Each pair appended to it starts with "&", so a non-empty
         * builder always begins with "&", and build() relies on that.
         */
        private StringBuilder params;

        public Route(String path) {
            this.path = path;
            this.params = new StringBuilder();
        }

        /**
         * 添加参数
         *
         * @param key   键
         * @param param 值
         * @return 路由
         */
        public Route withParam(String key, Object param) {
            // a missing value is left out: as the text "null" it reached the screens (a post's tag)
            return withParam(key, param, null);
        }

        /**
         * 添加参数
         *
         * @param key          键
         * @param param        值
         * @param defaultValue 默认值
         * @return 路由
         */
        public Route withParam(String key, Object param, Object defaultValue) {
            // A non-null param wins over the default, and the key is left out only when both are
            // null. The value passes through String.valueOf and then Uri.encode, which
            // percent-encodes reserved characters such as "&", "=", "?" and spaces, so a value
            // cannot break the query's separators. Keys are appended unencoded and must be plain
            // literals like those in mapping. Example: withParam("rentType", null, "1") appends
            // "&rentType=1", and withParam("displayName", "A&B") appends "&displayName=A%26B".
            if (null != param || null != defaultValue) {
                params.append("&")
                        .append(key)
                        .append("=")
                        .append(null != param ?
                                Uri.encode(String.valueOf(param)) :
                                Uri.encode(String.valueOf(defaultValue))
                        );
            }
            // Returns this same instance, so calls can be chained. A route can also be extended
            // without reassigning it, as PARKING_RECHARGE does.
            return this;
        }

        /**
         * Does not change the route, so repeated calls give the same link. With no parameters
         * added, the path comes back unchanged, as WORK_REPORT relies on.
         */
        public String build() {
            String routing = path;
            if (null != params && params.length() != 0) {
                // replaceFirst takes a regular expression, but "&" has no special meaning there,
                // so only the first literal "&" is swapped. That is always the leading separator,
                // because encoded values carry "%26" instead of "&".
                routing = path + params.toString().replaceFirst("&", "?");
            }
            return routing;
        }
    }

    /**
     * For each case: pick a fixed path, parse actionData into the case's data class where one is
     * needed, and add that class's fields as parameters. When parsing yields null, the bare path
     * is returned with no parameters. Fields that are null are left out, so which keys appear
     * depends on the payload. A null return means "no route".
     */
    private static String mapping(byte actionType, String actionData, String title) {
        // ActionType.fromCode turns the byte code into the enum constant that the cases below
        // match.
        switch (ActionType.fromCode(actionType)) {
            // ALL_BUTTON and MORE_BUTTON parse the same MoreActionData and add the same keys; only
            // the path differs. Here displayName is the caller's title, not a payload field.
            case ALL_BUTTON: {
                String target = "zl://launcher/app-store";
                MoreActionData data = fromJson(actionData, MoreActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("itemLocation", data.getItemLocation())
                            .withParam("itemGroup", data.getItemGroup())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // AUTH, MY_APPROVAL, FLOW_TASKS, QRCODE_SCAN and CONTACTS are fixed links. actionData
            // is never parsed for them, so even a malformed payload still gives the path.
            case AUTH: {
                String target = "zl://access/auth";
                return target;
            }
            case MY_APPROVAL: {
                String target = "zl://attendance/approval";
                return target;
            }
            // All three ids come from the payload, and any that are null are left out of the link.
            case CHECKIN_ACTIVITY: {
                String target = "zl://activity/check-in";
                CheckInActivityActionData data = fromJson(actionData, CheckInActivityActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("forumId", data.getForumId())
                            .withParam("topicId", data.getTopicId())
                            .withParam("activityId", data.getActivityId())
                            .build();
                }
                return target;
            }
            // ACTIVITY_DETAIL and POST_DETAILS pass the same forumId and topicId pair, but to
            // different paths.
            case ACTIVITY_DETAIL: {
                String target = "zl://activity/d";
                ActivityDetailActionData data = fromJson(actionData, ActivityDetailActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("forumId", data.getForumId())
                            .withParam("topicId", data.getTopicId())
                            .build();
                }
                return target;
            }
            // The package name goes under "pkg", and the payload's download value goes under
            // "download".
            case LAUNCH_APP: {
                String target = "zl://action/launch-intent";
                ApplaunchAppActionData data = fromJson(actionData, ApplaunchAppActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("pkg", data.getPkg())
                            .withParam("download", data.getDownload())
                            .build();
                }
                return target;
            }
            // displayName here comes from the payload's getDisplayName, not from the title
            // argument. The same holds in POST_BY_CATEGORY. Each of the ten keys is dropped when
            // its value is null.
            case POST_NEW: {
                String target = "zl://post/new";
                PostNewActionData data = fromJson(actionData, PostNewActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("forumId", data.getForumId())
                            .withParam("actionCategory", data.getActionCategory())
                            .withParam("contentCategory", data.getContentCategory())
                            .withParam("entityTag", data.getEntityTag())
                            .withParam("displayName", data.getDisplayName())
                            .withParam("creatorEntityTag", data.getCreatorEntityTag())
                            .withParam("targetEntityTag", data.getTargetEntityTag())
                            .withParam("visibleRegionType", data.getVisibleRegionType())
                            .withParam("visibleRegionId", data.getVisibleRegionId())
                            .withParam("embedAppId", data.getEmbedAppId())
                            .build();
                }
                return target;
            }
            case POST_DETAILS: {
                String target = "zl://post/d";
                PostDetailActionData data = fromJson(actionData, PostDetailActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("forumId", data.getForumId())
                            .withParam("topicId", data.getTopicId())
                            .build();
                }
                return target;
            }
            case POST_BY_CATEGORY: {
                String target = "zl://post/list-by-category";
                // This case uses the key "embeddedAppId", while POST_NEW uses "embedAppId".
                // excludeCategories is turned into text through String.valueOf, whatever type the
                // getter returns, and then encoded as a single value.
                PostByCategoryActionData data = fromJson(actionData, PostByCategoryActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("forumId", data.getForumId())
                            .withParam("entityTag", data.getEntityTag())
                            .withParam("displayName", data.getDisplayName())
                            .withParam("contentCategory", data.getContentCategory())
                            .withParam("actionCategory", data.getActionCategory())
                            .withParam("organizationId", data.getOrganizationId())
                            .withParam("communityId", data.getCommunityId())
                            .withParam("embeddedAppId", data.getEmbeddedAppId())
                            .withParam("excludeCategories", data.getExcludeCategories())
                            .build();
                }
                return target;
            }
            case FLOW_TASKS: {
                String target = "zl://workflow/tasks";
                return target;
            }
            case MORE_BUTTON: {
                String target = "zl://launcher/app-store/more";
                MoreActionData data = fromJson(actionData, MoreActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("itemLocation", data.getItemLocation())
                            .withParam("itemGroup", data.getItemGroup())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // A family link carries familyId and, when present, inviterId.
            case FAMILY_DETAILS: {
                String target = "zl://family/d";
                FamilyDetailActionData data = fromJson(actionData, FamilyDetailActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("familyId", data.getFamilyId())
                            .withParam("inviterId", data.getInviterId())
                            .build();
                }
                return target;
            }
            // scanJoinUrl is encoded as one value, so any "?" or "&" inside it becomes %3F or %26
            // and does not split the outer query.
            case GROUP_DETAILS: {
                String target = "zl://group/d";
                GroupDetailActionData data = fromJson(actionData, GroupDetailActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("groupId", data.getGroupId())
                            .withParam("inviterId", data.getInviterId())
                            .withParam("privateFlag", data.getPrivateFlag())
                            .withParam("scanJoinUrl", data.getScanJoinUrl())
                            .build();
                }
                return target;
            }
            // Six payload fields are added, then the title as displayName, in the order written.
            // Null fields drop out, and the rest keep their relative order.
            case ACTIVITY: {
                String target = "zl://activity/list-by-tags";
                ActivityActionData data = fromJson(actionData, ActivityActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("scope", data.getScope())
                            .withParam("publishPrivilege", data.getPublishPrivilege())
                            .withParam("livePrivilege", data.getLivePrivilege())
                            .withParam("listStyle", data.getListStyle())
                            .withParam("style", data.getStyle())
                            .withParam("categoryId", data.getCategoryId())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // Only privateFlag is read from the payload.
            case USER_GROUPS: {
                String target = "zl://group/list";
                UserGroupActionData data = fromJson(actionData, UserGroupActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("privateFlag", data.getPrivateFlag())
                            .build();
                }
                return target;
            }
            // Reuses ActivityActionData, as ACTIVITY does, but passes only scope and categoryId
            // plus the title. The payload's other fields are ignored here.
            case NEARBY_ACTIVITIES: {
                String target = "zl://activity/list-nearby";
                ActivityActionData data = fromJson(actionData, ActivityActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("scope", data.getScope())
                            .withParam("categoryId", data.getCategoryId())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // Only categoryId is read from the payload.
            case OFFICIAL_ACTIVITY: {
                String target = "zl://activity/list-official";
                OfficialActivityActionData data = fromJson(actionData, OfficialActivityActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("categoryId", data.getCategoryId())
                            .build();
                }
                return target;
            }
            case NAVIGATION: {
                String target = "zl://launcher/navigation";
                NavigationActionData data = fromJson(actionData, NavigationActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("title", title)
                            .withParam("layoutName", data.getLayoutName())
                            .withParam("itemLocation", data.getItemLocation())
                            .withParam("entityTag", data.getEntityTag())
                            .build();
                }
                return target;
            }
            case QRCODE_SCAN: {
                String target = "zl://native/scan";
                return target;
            }
            // Both download addresses are passed, each percent-encoded as a single value.
            case DOWNLOAD_APP: {
                String target = "zl://action/download";
                DownAppActionData data = fromJson(actionData, DownAppActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("androidUrl", data.getAndroidUrl())
                            .withParam("iosUrl", data.getIosUrl())
                            .build();
                }
                return target;
            }
            // NEWS and NEWS_FLASH parse the same NewsActionData, but only NEWS adds
            // timeWidgetStyle.
            case NEWS: {
                String target = "zl://park-service/news-feed";
                NewsActionData data = fromJson(actionData, NewsActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("categoryId", data.getCategoryId())
                            .withParam("timeWidgetStyle", data.getTimeWidgetStyle())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // ACLINK passes six payload fields plus the title. ACLINK_REMOTE_OPEN parses the same
            // class but passes only hardwareId.
            case ACLINK: {
                String target = "zl://access-control/main";
                AccessControlActionData data = fromJson(actionData, AccessControlActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("isSupportSmart", data.getIsSupportSmart())
                            .withParam("isSupportQR", data.getIsSupportQR())
                            .withParam("isSupportKeyShowing", data.getIsSupportKeyShowing())
                            .withParam("isHighlight", data.getIsHighlight())
                            .withParam("doorId", data.getDoorId())
                            .withParam("hardwareId", data.getHardwareId())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // Only the first entry of the payload's phone list is used. A list of two numbers
            // gives "number=" with the first one. A missing payload, a null list or an empty list
            // gives the bare dial path.
            case PHONE_CALL: {
                String target = "zl://action/dial";
                PhoneCallActionData data = fromJson(actionData, PhoneCallActionData.class);
                if (null != data
                        && null != data.getCallPhones()
                        && 0 != data.getCallPhones().size()) {
                    target = new Route(target)
                            .withParam("number", data.getCallPhones().get(0))
                            .build();
                }
                return target;
            }
            // No payload is parsed. A fixed page address is encoded as the url value and followed
            // by displayName, so this case always carries the url parameter.
            case VIDEO_MEETING: {
                String target = "zl://browser/i";
                target = new Route(target)
                        .withParam("url", "https://app.example/mobile/static/app-video-meetting/index.html")
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            // SEND_MSG passes only the destination channel pair. OPEN_MSG_SESSION passes the same
            // pair plus the source channel pair and senderUid.
            case SEND_MSG: {
                String target = "zl://message/send";
                SendMsgActionData data = fromJson(actionData, SendMsgActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("dstChannel", data.getDstChannel())
                            .withParam("dstChannelId", data.getDstChannelId())
                            .build();
                }
                return target;
            }
            // These routes read only the title: no payload is parsed, and a null title gives the
            // bare path.
            case NOTICE_MANAGERMENT: {
                String target = "zl://bulletin/own-by-org";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case NOTICE: {
                String target = "zl://enterprise-bulletin/main";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case WIN_COUPON: {
                String target = null;
                return target;
            }
            case USE_COUPON: {
                String target = null;
                return target;
            }
            // BIZ_DETAILS and OFFICIAL_URL open the same in-app browser path with the same keys
            // and differ only in data class. If the payload lacks a url, the link carries only
            // displayName.
            case BIZ_DETAILS: {
                String target = "zl://browser/i";
                BizDetailActionData data = fromJson(actionData, BizDetailActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("url", data.getUrl())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            case OFFICIAL_URL: {
                String target = "zl://browser/i";
                OfficialActionData data = fromJson(actionData, OfficialActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("url", data.getUrl())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // declareFlag falls back to TrueOrFalseFlag.FALSE's code when the payload leaves it
            // null. So, unlike most keys, it is present whenever the payload parses.
            case THIRDPART_URL: {
                String target = "zl://browser/i";
                ThirdPartActionData data = fromJson(actionData, ThirdPartActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("url", data.getUrl())
                            .withParam("declareFlag", null == data.getDeclareFlag() ?
                                    TrueOrFalseFlag.FALSE.getCode() : data.getDeclareFlag())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // The payload's url is returned as it is, without Route and without encoding. A null
            // payload or a null url gives null, which action() turns into the not-found link.
            case ROUTER: {
                RouterActionData data = fromJson(actionData, RouterActionData.class);
                return null != data ? data.getUrl() : null;
            }
            case CONTACTS: {
                String target = "zl://enterprise/contact";
                return target;
            }
            // NONE still yields a real link, so it never reaches the not-found fallback.
            case NONE: {
                String target = "zl://action/none";
                return target;
            }
            // Title-only route: the path plus displayName.
            case PUNCH: {
                String target = "zl://attendance/punch";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case FILE_MANAGEMENT: {
                String target = "zl://file-management/main";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            // tag and categoryId come from the payload, and displayName from the title.
            case EXCHANGE_HALL: {
                String target = "zl://park-service/exchange-hall";
                ExchangeHallActionData data = fromJson(actionData, ExchangeHallActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("tag", data.getTag())
                            .withParam("categoryId", data.getCategoryId())
                            .withParam("displayName", title)
                            .build();

                }
                return target;
            }
            case POST_LIST: {
                String target = null;
                return target;
            }
            case COMMUNITY_MAP: {
                String target = "zl://community-map/main";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case TOPIC_BY_FORUM: {
                String target = null;
                return target;
            }
            // Five payload fields are passed; each is dropped when null.
            case OPEN_MSG_SESSION: {
                String target = "zl://message/open-session";
                OpenMsgSessionActionData data = fromJson(actionData, OpenMsgSessionActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("dstChannel", data.getDstChannel())
                            .withParam("dstChannelId", data.getDstChannelId())
                            .withParam("srcChannel", data.getSrcChannel())
                            .withParam("srcChannelId", data.getSrcChannelId())
                            .withParam("senderUid", data.getSenderUid())
                            .build();
                }
                return target;
            }
            // Same data class as ACLINK, but only hardwareId and the title are used.
            case ACLINK_REMOTE_OPEN: {
                String target = "zl://access-control/remote";
                AccessControlActionData data = fromJson(actionData, AccessControlActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("hardwareId", data.getHardwareId())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // The payload's entry url goes under the shorter key "entry", together with realm.
            case OFFLINE_WEBAPP: {
                String target = "zl://browser/nar";
                OfflineWebAppActionData data = fromJson(actionData, OfflineWebAppActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("realm", data.getRealm())
                            .withParam("entry", data.getEntryUrl())
                            .build();
                }
                return target;
            }
            case LIST_GROUPS: {
                String target = "zl://group/list-all-public";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case PARKING_CLEARANCE: {
                String target = "zl://park-service/vehicle-release";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case SERVICEALLIANCE: {
                // The raw actionData JSON string is passed through encoded, not parsed. A null
                // actionData is left out.
                String target = "zl://service-alliance/main";
                // Example: an actionData of {"id":5} is appended as actionData=%7B%22id%22%3A5%7D.
                target = new Route(target)
                        .withParam("actionData", actionData)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case OPEN_DOOR: {
                String target = null;
                return target;
            }
            case PM_TASK: {
                String target = null;
                return target;
            }
            case CREATE_PMTASK: {
                String target = null;
                return target;
            }
            case PM_DETAILS: {
                String target = null;
                return target;
            }
            // No parameters are added, so build() returns the bare path, and the title is ignored.
            case WORK_REPORT: {
                String target = "zl://work-report/main";
                target = new Route(target)
                        .build();
                return target;
            }
            case ELECSCREEN: {
                String target = null;
                return target;
            }
            // rentType defaults to "1" and categoryId to 0L whenever the payload leaves them null.
            // With a parsed payload and both fields null, the link carries rentType=1, then
            // displayName, then categoryId=0.
            case ENTER_PARK: {
                String target = "zl://park-service/settle";
                SettleActionData data = fromJson(actionData, SettleActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("rentType", data.getRentType(), "1")
                            .withParam("displayName", title)
                            .withParam("categoryId", null == data.getCategoryId() ? 0L : data.getCategoryId())
                            .build();
                }
                return target;
            }
            // Title-only route: the path plus displayName.
            case PARKENTERPRISE: {
                String target = "zl://park-service/enterprises";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case SERVICE_ORDER: {
                String target = null;
                return target;
            }
            case VIPPARKING: {
                String target = null;
                return target;
            }
            case PARKING_CLEARANCE_TASK: {
                String target = null;
                return target;
            }
            // Five payload fields plus the title, in this order, with null fields left out.
            case MAKERZONE: {
                String target = "zl://park-service/maker-zone";
                HackerStudioActionData data = fromJson(actionData, HackerStudioActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("type", data.getType())
                            .withParam("forumId", data.getForumId())
                            .withParam("categoryId", data.getCategoryId())
                            .withParam("tag", data.getTag())
                            .withParam("parentId", data.getParentId())
                            .withParam("displayName", title)
                            .build();
                }
                return target;

            }
            // Unlike the other payload cases, the route is created before the payload is checked.
            // So displayName is present even when actionData parses to null, and only
            // searchCarFlag depends on the payload.
            case PARKING_RECHARGE: {
                String target = "zl://park-service/parking-recharge";
                ParkingRechargeActionData data = fromJson(actionData, ParkingRechargeActionData.class);
                Route route = new Route(target)
                        .withParam("displayName", title);
                if (null != data) {
                    // The return value is not reassigned, which works because withParam changes
                    // this same Route and returns it.
                    route.withParam("searchCarFlag", data.getSearchCarFlag());
                }
                target = route.build();
                return target;
            }
            case CALENDAR_REMIND: {
                String target = "zl://remind/main";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case NEWS_FLASH: {
                String target = "zl://park-service/newsflash";
                NewsActionData data = fromJson(actionData, NewsActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("categoryId", data.getCategoryId())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // payMode falls back to PayMode.ONLINE_PAY's code when the payload leaves it null, so
            // the key is always present once the payload parses.
            case RENTAL: {
                String target = "zl://resource-reservation/list";
                RentalActionData data = fromJson(actionData, RentalActionData.class);
                if (null != data) {
                    target = new Route(target)
                            .withParam("resourceTypeId", data.getResourceTypeId())
                            .withParam("pageType", data.getPageType())
                            .withParam("communityFilterFlag", data.getCommunityFilterFlag())
                            .withParam("payMode", null == data.getPayMode() ? PayMode.ONLINE_PAY.getCode() : data.getPayMode())
                            .withParam("displayName", title)
                            .build();
                }
                return target;
            }
            // Title-only routes: no payload is parsed.
            case GENERAL_APPROVAL: {
                String target = "zl://approval/list";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case ORG_TASK_MANAGERMENT: {
                String target = null;
                return target;
            }
            case SERVICE_HOT_LINE: {
                String target = "zl://park-service/hot-line";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case WIFI: {
                String target = "zl://park-service/wifi";
                target = new Route(target)
                        .withParam("displayName", title)
                        .build();
                return target;
            }
            case MEETINGROOM: {
                String target = null;
                return target;
            }
        }
        return null;
    }
}
