// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.rest.banner.BannerDTO;
import com.taltevo.rest.business.ShopDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDetailDTO;
import com.taltevo.rest.community_map.CommunityMapInitDataDTO;
import com.taltevo.rest.community_map.CommunityMapOrganizationDTO;
import com.taltevo.rest.community_map.CommunityMapSearchTypeDTO;
import com.taltevo.rest.community_map.CommunityMapShopDTO;
import com.taltevo.rest.community_map.CommunityMapShopDetailDTO;
import com.taltevo.rest.community_map.ListCommunityMapSearchTypesResponse;
import com.taltevo.rest.community_map.SearchCommunityMapContentsResponse;
import com.taltevo.rest.forum.ForumServiceTypeDTO;
import com.taltevo.rest.forum.ListForumServiceTypesResponse;
import com.taltevo.rest.launchpad.CategryItemDTO;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.launchpad.LaunchPadLayoutDTO;
import com.taltevo.rest.news.GetNewsDetailInfoResponse;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.ui.activity.ListActivityPromotionEntitiesBySceneReponse;
import com.taltevo.rest.business.ListBusinessPromotionEntitiesReponse;
import com.taltevo.rest.ui.news.ListNewsBySceneResponse;
import com.taltevo.rest.ui.user.ContentBriefDTO;
import com.taltevo.rest.ui.user.ListSearchTypesBySceneReponse;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.ui.user.SearchContentsBySceneReponse;
import com.taltevo.rest.ui.user.SearchTypeDTO;
import com.taltevo.rest.user.GetUserTreasureResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import standin.server.StandInServer.ApiError;

/**
 * The main screen: launchpad layouts, the kinds of posts the information flow offers, items (each user's own choice and order per scene: shown,
 * hidden, moved), banners, bulletins (the forum's bulletin topics; the seeded notices are put there),
 * news (likes, reads, content pages), the promotion feeds, global
 * search (news, forum topics, activities, launchpad items, shops), all community scenes, the
 * user's treasure and the community map. What a scene shows follows its community (an item,
 * banner or news with a communityType or communityId is only for such communities; a bulletin is
 * its community's).
 * Seed: seed/main.json (what the operator configured).
 */
public class MainEndpoints implements StandInServer.Endpoints {

    private StandInServer server;
    private JsonObject seed;
    /** The items of a user (0: tourist) in a scene: a copy of the seed items with "display" and "order". */
    private final Map<String, List<JsonObject>> items = new HashMap<>();
    private final Map<String, Set<Long>> newsLikes = new HashMap<>();
    /** How often each news item's detail was read, by news token. */
    private final Map<String, Long> newsReads = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("main");
        server.on("/ui/launchpad/getLastLaunchPadLayoutByScene", this::layout);
        server.on("/ui/launchpad/getLaunchPadItemsByScene", c -> itemsResponse(c, i -> bool(i, "display")));
        server.on("/ui/launchpad/getMoreItemsByScene", c -> itemsResponse(c, i -> !bool(i, "display")));
        server.on("/ui/launchpad/addLaunchPadItemByScene", c -> show(c, true));
        server.on("/ui/launchpad/deleteLaunchPadItemByScene", c -> show(c, false));
        server.on("/ui/launchpad/reorderLaunchPadItemByScene", this::reorder);
        server.on("/ui/launchpad/reorderMoreItemByScene", this::reorder);
        server.on("/ui/launchpad/getAllCategryItemsByScene", this::categories);
        server.on("/ui/banner/getBannersByScene", c -> {
            List<BannerDTO> list = new ArrayList<>();
            for (JsonObject b : forScene(c, seed.getAsJsonArray("banners"))) {
                list.add(server.as(b, BannerDTO.class));
            }
            return list;
        });
        // the seeded notices are bulletins (content category 1003) in their community's forum
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject topic = e.getAsJsonObject().deepCopy();
            topic.addProperty("forumId", 1L);
            topic.addProperty("contentCategory", BULLETIN);
            topic.addProperty("creatorUid", 0L);
            topic.addProperty("createTime", System.currentTimeMillis());
            topic.addProperty("ownerToken", "topic-" + topic.get("id").getAsLong());
            topic.addProperty("interactFlag", 1);
            topic.addProperty("viewCount", 0);
            topic.add("attachments", new JsonArray());
            server.part(ForumEndpoints.class).topics.put(topic.get("id").getAsLong(), topic);
        }
        // the bulletins of the scene's community, as its forum lists them
        server.on("/ui/forum/listNoticeByScene", c -> {
            Map<String, String> params = new HashMap<>(c.params);
            params.put("categoryId", String.valueOf(BULLETIN));
            Long community = communityOf(c, c.param("sceneToken"));
            if (community != null) {
                params.put("communityId", String.valueOf(community));
            }
            return server.handler("/forum/listTopics").handle(new Call(server, "/forum/listTopics", params));
        });
        server.on("/forum/listForumServiceTypes", c -> {
            List<ForumServiceTypeDTO> types = new ArrayList<>();
            for (JsonElement t : seed.getAsJsonArray("forumServiceTypes")) {
                types.add(server.make(ForumServiceTypeDTO.class, "serviceType", t.getAsString()));
            }
            return server.make(ListForumServiceTypesResponse.class, "dtos", types);
        });
        server.on("/ui/news/listNewsByScene", this::listNews);
        server.on("/news/getNewsDetailInfo", this::newsDetail);
        server.on("/ui/news/setNewsLikeFlagByScene", c -> {
            Set<Long> likes = likes(news(c.param("newsToken")));
            long uid = c.user().id;
            if (!likes.remove(uid)) {
                likes.add(uid);
            }
            return null;
        });
        server.onRaw("/news-content", (exchange, path, params, type, body) -> StandInServer.send(exchange, 200,
                "text/html;charset=UTF-8", news(path.substring(path.lastIndexOf('/') + 1)).get("content").getAsString()
                        .getBytes(StandardCharsets.UTF_8)));
        server.on("/ui/activity/listActivityPromotionEntitiesByScene", this::activityPromotions);
        server.on("/business/listBusinessPromotionEntities", c -> {
            List<ModulePromotionEntityDTO> list = new ArrayList<>();
            for (JsonElement s : seed.getAsJsonArray("shops")) {
                JsonObject shop = s.getAsJsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("url", server.page(shop.get("appUserShopUrl").getAsString()));
                list.add(server.make(ModulePromotionEntityDTO.class, "subject", shop.get("shopName").getAsString(),
                        "metadata", meta.toString()));
            }
            return server.make(ListBusinessPromotionEntitiesReponse.class, "entities", list);
        });
        server.on("/ui/user/listSearchTypesByScene", c -> {
            List<SearchTypeDTO> types = new ArrayList<>();
            for (String[] t : SEARCH_TYPES) {
                types.add(server.make(SearchTypeDTO.class, "contentType", t[0], "name", t[1]));
            }
            return server.make(ListSearchTypesBySceneReponse.class, "searchTypes", types);
        });
        server.on("/ui/user/searchContentsByScene", this::search);
        StandInServer.Handler allScenes = c -> server.handler("/ui/user/listTouristRelatedScenes").handle(c);
        server.on("/ui/user/listAllCommunityScenes", allScenes);
        server.on("/ui/user/listAllCommunityScenesIfGeoExist", allScenes);
        server.on("/user/getUserTreasure", c -> {
            c.user();
            JsonObject treasure = seed.getAsJsonObject("treasure").deepCopy();
            for (String key : treasure.keySet()) {
                JsonObject link = treasure.getAsJsonObject(key);
                link.addProperty("url", server.page(link.get("url").getAsString()));
            }
            return server.as(treasure, GetUserTreasureResponse.class);
        });
        server.on("/communityMap/getCommunityMapInitData", this::mapInit);
        server.on("/communityMap/getCommunityMapBuildingDetailById", this::buildingDetail);
        server.on("/communityMap/listCommunityMapSearchTypes", c -> {
            List<CommunityMapSearchTypeDTO> types = new ArrayList<>();
            for (String[] t : new String[][]{{"organization", "企业"}, {"building", "楼栋"}, {"shop", "商户"}}) {
                types.add(server.make(CommunityMapSearchTypeDTO.class, "contentType", t[0], "name", t[1]));
            }
            return server.make(ListCommunityMapSearchTypesResponse.class, "searchTypes", types);
        });
        server.on("/communityMap/searchCommunityMapContents", this::mapSearch);
        server.on("/communityMap/getCommunityMapShopDetailById", this::shopDetail);
    }

    private static final long BULLETIN = 1003L;
    private static final String[][] SEARCH_TYPES = {{"news", "资讯"}, {"topic", "话题"}, {"activity", "活动"},
            {"launchpaditem", "应用"}, {"shop", "商家"}};

    // ---- scenes

    /** The community a scene (of this user) belongs to, or null. */
    public Long communityOf(Call c, String sceneToken) {
        Long id = server.part(CoreEndpoints.class).communityOfScene(sceneToken);
        Account user = c.userOrNull();
        if (id == null && user != null) {
            for (SceneDTO scene : user.scenes) {
                if (scene.getSceneToken().equals(sceneToken)) {
                    return scene.getCommunityId();
                }
            }
        }
        return id;
    }

    /** The seed entries meant for the call's scene (no communityId/communityType, or the scene's). */
    private List<JsonObject> forScene(Call c, JsonArray entries) {
        Long community = communityOf(c, c.param("sceneToken"));
        JsonObject info = community == null ? null : server.part(CoreEndpoints.class).communities().get(community);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            if ((!o.has("communityId") || community != null && o.get("communityId").getAsLong() == community)
                    && (!o.has("communityType") || info != null && o.get("communityType").getAsInt() == info.get("communityType").getAsInt())) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- launchpad

    private Object layout(Call c) {
        for (JsonElement e : seed.getAsJsonArray("layouts")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("name").getAsString().equals(c.param("name"))) {
                JsonObject json = new JsonObject();
                json.add("layoutName", l.get("name"));
                json.add("groups", l.get("groups"));
                return server.make(LaunchPadLayoutDTO.class, "id", l.get("id").getAsLong(), "name", l.get("name").getAsString(),
                        "versionCode", l.get("versionCode").getAsLong(), "layoutJson", json.toString());
            }
        }
        return null;
    }

    /** The user's items of the scene, in their order. */
    private List<JsonObject> items(Call c) {
        Account user = c.userOrNull();
        String key = (user == null ? 0 : user.id) + "|" + c.param("sceneToken");
        List<JsonObject> list = items.get(key);
        if (list == null) {
            list = new ArrayList<>();
            for (JsonObject i : forScene(c, seed.getAsJsonArray("items"))) {
                JsonObject copy = i.deepCopy();
                copy.addProperty("order", list.size());
                list.add(copy);
            }
            items.put(key, list);
        }
        list.sort((a, b) -> a.get("order").getAsInt() - b.get("order").getAsInt());
        return list;
    }

    private static boolean bool(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private LaunchPadItemDTO dto(JsonObject i) {
        boolean fixed = bool(i, "fixed");
        return server.make(LaunchPadItemDTO.class, "id", i.get("id").getAsLong(),
                "itemLocation", i.get("itemLocation").getAsString(), "itemLabel", i.get("itemLabel").getAsString(),
                "actionType", i.get("actionType").getAsByte(), "actionData", actionData(i),
                "itemWidth", 1, "defaultOrder", i.get("order").getAsInt(), "deleteFlag", fixed ? 0 : 1, "editFlag", fixed ? 0 : 1,
                "displayFlag", bool(i, "display") ? 1 : 0, "contentType", "launchpaditem");
    }

    /**
     * The item's action data; a page of the stand-in (a "url" or an offline app's "entryUrl" from
     * "/") at the stand-in's address.
     */
    private String actionData(JsonObject i) {
        JsonObject data = server.gson().fromJson(i.get("actionData").getAsString(), JsonObject.class);
        for (String key : new String[]{"url", "entryUrl"}) {
            if (data.has(key) && data.get(key).getAsString().startsWith("/")) {
                data.addProperty(key, server.page(data.get(key).getAsString()));
                return data.toString();
            }
        }
        return i.get("actionData").getAsString();
    }

    private Object itemsResponse(Call c, Predicate<JsonObject> which) {
        List<LaunchPadItemDTO> list = new ArrayList<>();
        for (JsonObject i : items(c)) {
            if (i.get("itemLocation").getAsString().equals(c.param("itemLocation"))
                    && i.get("itemGroup").getAsString().equals(c.param("itemGroup"))
                    && which.test(i) && (bool(i, "display") || !bool(i, "fixed"))) {
                list.add(dto(i));
            }
        }
        return server.make(GetLaunchPadItemsCommandResponse.class, "launchPadItems", list);
    }

    private JsonObject item(Call c, String id) throws ApiError {
        for (JsonObject i : items(c)) {
            if (id != null && i.get("id").getAsString().equals(id)) {
                return i;
            }
        }
        throw new ApiError(CoreEndpoints.ERR_INPUT, "应用不存在");
    }

    private Object show(Call c, boolean display) throws ApiError {
        c.user();
        JsonObject i = item(c, c.param("id"));
        if (bool(i, "fixed")) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "该应用不能修改");
        }
        i.addProperty("display", display);
        return null;
    }

    private Object reorder(Call c) throws ApiError {
        c.user();
        for (int k = 0; c.param("sorts[" + k + "].id") != null; k++) {
            item(c, c.param("sorts[" + k + "].id")).addProperty("order", Integer.parseInt(c.param("sorts[" + k + "].defaultOrder")));
        }
        return null;
    }

    private Object categories(Call c) {
        List<CategryItemDTO> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            List<LaunchPadItemDTO> members = new ArrayList<>();
            for (JsonObject i : items(c)) {
                if (i.has("category") && i.get("category").getAsString().equals(cat.get("name").getAsString())
                        && i.get("itemLocation").getAsString().equals(c.param("itemLocation"))
                        && i.get("itemGroup").getAsString().equals(c.param("itemGroup"))) {
                    members.add(dto(i));
                }
            }
            if (!members.isEmpty()) {
                list.add(server.make(CategryItemDTO.class, "categryName", cat.get("name").getAsString(),
                        "categryAlign", cat.get("align").getAsByte(), "launchPadItems", members));
            }
        }
        return list;
    }

    // ---- news

    private JsonObject news(String token) {
        for (JsonElement e : seed.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("newsToken").getAsString().equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Set<Long> likes(JsonObject news) throws ApiError {
        if (news == null) {
            throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "资讯不存在");
        }
        return newsLikes.computeIfAbsent(news.get("newsToken").getAsString(), k -> new HashSet<>());
    }

    /** The news fields with this user's like and the counts. */
    private JsonObject newsFields(Call c, JsonObject n) throws ApiError {
        Set<Long> likes = likes(n);
        JsonObject o = n.deepCopy();
        Account user = c.userOrNull();
        o.remove("content");
        o.addProperty("likeCount", likes.size());
        o.addProperty("likeFlag", user != null && likes.contains(user.id) ? 2 : 0);
        o.addProperty("viewCount", newsReads.getOrDefault(n.get("newsToken").getAsString(), 0L));
        o.addProperty("commentFlag", 1);
        List<JsonObject> comments = server.part(ForumEndpoints.class).comments.get(n.get("newsToken").getAsString());
        o.addProperty("childCount", comments == null ? 0 : comments.size());
        return o;
    }

    private Object listNews(Call c) throws ApiError {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : forScene(c, seed.getAsJsonArray("news"))) {
            if (c.param("categoryId") == null || n.get("categoryId").getAsString().equals(c.param("categoryId"))) {
                all.add(n);
            }
        }
        int from = c.param("pageAnchor") == null ? 0 : Integer.parseInt(c.param("pageAnchor"));
        int size = c.param("pageSize") == null ? 20 : Integer.parseInt(c.param("pageSize"));
        List<Object> page = new ArrayList<>();
        for (int k = from; k < Math.min(all.size(), from + size); k++) {
            JsonObject o = newsFields(c, all.get(k));
            try {
                o.addProperty("publishTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(o, "publishTime")).getTime());
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            page.add(o);
        }
        return server.make(ListNewsBySceneResponse.class, "newsList", page,
                "nextPageAnchor", from + size < all.size() ? (long) (from + size) : null);
    }

    private Object newsDetail(Call c) throws ApiError {
        JsonObject n = news(c.param("newsToken"));
        JsonObject o = newsFields(c, n);
        o.addProperty("viewCount", newsReads.merge(n.get("newsToken").getAsString(), 1L, Long::sum));
        o.addProperty("contentUrl", server.getBaseUrl() + "/news-content/" + n.get("newsToken").getAsString());
        return server.as(o, GetNewsDetailInfoResponse.class);
    }

    // ---- feeds

    private Object activityPromotions(Call c) {
        Long community = communityOf(c, c.param("sceneToken"));
        int size = c.param("pageSize") == null ? 3 : Integer.parseInt(c.param("pageSize"));
        List<ModulePromotionEntityDTO> list = new ArrayList<>();
        for (JsonObject a : server.part(ActivityEndpoints.class).activities.values()) {
            if (list.size() < size && (community == null || community == a.get("communityId").getAsLong())) {
                JsonObject meta = new JsonObject();
                meta.add("forumId", a.get("forumId"));
                meta.add("topicId", a.get("postId"));
                list.add(server.make(ModulePromotionEntityDTO.class, "id", a.get("activityId").getAsLong(),
                        "subject", a.get("subject").getAsString(), "metadata", meta.toString()));
            }
        }
        return server.make(ListActivityPromotionEntitiesBySceneReponse.class, "entities", list);
    }

    // ---- search

    private static boolean matches(String keyword, JsonObject o, String... fields) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        for (String f : fields) {
            if (o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsString().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private Object search(Call c) {
        String keyword = c.param("keyword");
        String type = c.param("contentType");
        Long community = communityOf(c, c.param("sceneToken"));
        List<ContentBriefDTO> dtos = new ArrayList<>();
        List<LaunchPadItemDTO> apps = new ArrayList<>();
        List<ShopDTO> shops = new ArrayList<>();
        if (type == null || type.equals("news")) {
            for (JsonObject n : forScene(c, seed.getAsJsonArray("news"))) {
                if (matches(keyword, n, "title", "contentAbstract")) {
                    dtos.add(brief("news", n.get("title").getAsString(), n.get("contentAbstract").getAsString(),
                            "id", n.get("id").getAsLong(), "newsToken", n.get("newsToken").getAsString(), "footnoteJson", foot("author", n.get("author"), "sourceDesc", n.get("sourceDesc"))));
                }
            }
        }
        if (type == null || type.equals("topic")) {
            for (JsonObject t : server.part(ForumEndpoints.class).topics.values()) {
                // a plain topic has no embedded app, or app 0 (as the app's post editor sends it)
                if ((!t.has("embeddedAppId") || t.get("embeddedAppId").getAsLong() == 0) && sameCommunity(t, community) && matches(keyword, t, "subject", "content")) {
                    dtos.add(brief("topic", text(t, "subject"), text(t, "content"), "id", t.get("id").getAsLong(),
                            "forumId", t.get("forumId").getAsLong(), "footnoteJson", foot("creatorNickName", nickName(t))));
                }
            }
        }
        if (type == null || type.equals("activity")) {
            for (JsonObject a : server.part(ActivityEndpoints.class).activities.values()) {
                if (sameCommunity(a, community) && matches(keyword, a, "subject", "description")) {
                    dtos.add(brief("activity", text(a, "subject"), text(a, "description"), "id", a.get("postId").getAsLong(),
                            "forumId", a.get("forumId").getAsLong(), "footnoteJson", foot("location", a.get("location"), "startTime", a.get("startTime"))));
                }
            }
        }
        if (type == null || type.equals("launchpaditem")) {
            for (JsonObject i : items(c)) {
                if (!bool(i, "fixed") && matches(keyword, i, "itemLabel")) {
                    LaunchPadItemDTO d = dto(i);
                    apps.add(server.make(LaunchPadItemDTO.class, "id", d.getId(), "itemLabel", d.getItemLabel(),
                            "actionType", d.getActionType(), "actionData", d.getActionData(), "contentType", "launchpaditem",
                            "searchTypeName", "应用"));
                }
            }
        }
        if (type == null || type.equals("shop")) {
            for (JsonElement e : seed.getAsJsonArray("shops")) {
                if (matches(keyword, e.getAsJsonObject(), "shopName")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("contentType", "shop");
                    s.addProperty("searchTypeName", "商家");
                    shops.add(server.as(s, ShopDTO.class));
                }
            }
        }
        return server.make(SearchContentsBySceneReponse.class, "dtos", dtos, "launchPadItemDtos", apps, "shopDTOs", shops);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static boolean sameCommunity(JsonObject o, Long community) {
        return community == null || !o.has("communityId") || o.get("communityId").getAsLong() == community;
    }

    private String nickName(JsonObject topic) {
        Account a = topic.has("creatorUid") ? server.part(CoreEndpoints.class).account(topic.get("creatorUid").getAsLong()) : null;
        return a == null || !a.profile.has("nickName") ? null : a.profile.get("nickName").getAsString();
    }

    private static String foot(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < namesAndValues.length; k += 2) {
            Object v = namesAndValues[k + 1];
            if (v instanceof JsonElement) {
                o.add((String) namesAndValues[k], (JsonElement) v);
            } else if (v != null) {
                o.addProperty((String) namesAndValues[k], v.toString());
            }
        }
        return o.toString();
    }

    private ContentBriefDTO brief(String contentType, String subject, String content, Object... more) {
        String name = null;
        for (String[] t : SEARCH_TYPES) {
            if (t[0].equals(contentType)) {
                name = t[1];
            }
        }
        List<Object> fields = new ArrayList<>(Arrays.asList("contentType", contentType, "searchTypeName", name,
                "subject", subject, "content", content));
        fields.addAll(Arrays.asList(more));
        return server.make(ContentBriefDTO.class, fields.toArray());
    }

    // ---- community map

    private JsonObject map(Call c) throws ApiError {
        Long community = c.param("ownerId") != null ? Long.valueOf(c.param("ownerId")) : communityOf(c, c.param("sceneToken"));
        if (community == null) {
            community = c.user().currentCommunityId;
        }
        JsonObject map = community == null ? null : seed.getAsJsonObject("communityMap").getAsJsonObject(String.valueOf(community));
        if (map == null) {
            throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "该园区没有地图");
        }
        return map;
    }

    private List<JsonObject> buildings(Call c) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : map(c).getAsJsonArray("buildings")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private CommunityMapBuildingDTO building(JsonObject b) {
        return server.make(CommunityMapBuildingDTO.class, "id", b.get("id").getAsLong(), "name", text(b, "name"),
                "aliasName", text(b, "aliasName"), "address", text(b, "address"), "centerLatitude", b.get("centerLatitude").getAsDouble(),
                "centerLongitude", b.get("centerLongitude").getAsDouble(), "geos", b.get("geos"));
    }

    /**
     * The companies of the building: the service part's enterprises of its community and building
     * name, each in the building at its address (the apartment).
     */
    private List<CommunityMapOrganizationDTO> organizations(JsonObject b, String keyword) {
        List<CommunityMapOrganizationDTO> list = new ArrayList<>();
        for (JsonElement e : server.seed("services").getAsJsonArray("enterprises")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("buildingName").getAsString().equals(text(b, "name")) && matches(keyword, o, "enterpriseName")) {
                JsonObject in = server.gson().toJsonTree(building(b)).getAsJsonObject();
                JsonObject apartment = new JsonObject();
                apartment.add("apartmentName", o.get("address"));
                apartment.add("addressId", o.get("id"));
                in.add("apartments", new JsonArray());
                in.getAsJsonArray("apartments").add(apartment);
                list.add(server.make(CommunityMapOrganizationDTO.class, "id", o.get("id").getAsLong(), "name", o.get("enterpriseName").getAsString(),
                        "buildings", java.util.Collections.singletonList(server.as(in, CommunityMapBuildingDTO.class))));
            }
        }
        return list;
    }

    private List<CommunityMapShopDTO> shops(JsonObject b, String keyword) {
        List<CommunityMapShopDTO> list = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("shops")) {
            JsonObject s = e.getAsJsonObject();
            if (matches(keyword, s, "shopName")) {
                list.add(server.make(CommunityMapShopDTO.class, "shopNo", text(s, "shopNo"), "shopName", text(s, "shopName"),
                        "contentType", "shop", "shopFlag", s.has("shopFlag") ? s.get("shopFlag").getAsByte() : null,
                        "appUserShopUrl", server.page(text(s, "appUserShopUrl")), "buildings", java.util.Collections.singletonList(building(b))));
            }
        }
        return list;
    }

    private Object mapInit(Call c) throws ApiError {
        JsonObject map = map(c);
        List<CommunityMapBuildingDTO> list = new ArrayList<>();
        for (JsonObject b : buildings(c)) {
            list.add(building(b));
        }
        JsonObject bounds = map.getAsJsonObject("bounds");
        return server.make(CommunityMapInitDataDTO.class, "buildings", list,
                "southWestLatitude", bounds.get("southWestLatitude").getAsDouble(), "southWestLongitude", bounds.get("southWestLongitude").getAsDouble(),
                "northEastLatitude", bounds.get("northEastLatitude").getAsDouble(), "northEastLongitude", bounds.get("northEastLongitude").getAsDouble());
    }

    private Object buildingDetail(Call c) throws ApiError {
        for (JsonObject b : buildings(c)) {
            if (b.get("id").getAsString().equals(c.param("buildingId"))) {
                return server.make(CommunityMapBuildingDetailDTO.class, "id", b.get("id").getAsLong(), "name", text(b, "name"),
                        "description", text(b, "description"), "organizations", organizations(b, null), "shops", shops(b, null));
            }
        }
        throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "楼栋不存在");
    }

    private Object mapSearch(Call c) throws ApiError {
        String keyword = c.param("keyword");
        String type = c.param("contentType");
        String buildingId = c.param("buildingId");
        List<CommunityMapOrganizationDTO> orgs = new ArrayList<>();
        List<CommunityMapBuildingDTO> found = new ArrayList<>();
        List<CommunityMapShopDTO> shops = new ArrayList<>();
        for (JsonObject b : buildings(c)) {
            if (buildingId != null && !b.get("id").getAsString().equals(buildingId)) {
                continue;
            }
            if (type == null || type.equals("organization")) {
                orgs.addAll(organizations(b, keyword));
            }
            if ((type == null || type.equals("building")) && matches(keyword, b, "name", "aliasName")) {
                found.add(building(b));
            }
            if (type == null || type.equals("shop")) {
                shops.addAll(shops(b, keyword));
            }
        }
        return server.make(SearchCommunityMapContentsResponse.class, "organizations", orgs, "buildings", found, "shops", shops);
    }

    private Object shopDetail(Call c) throws ApiError {
        for (JsonObject b : buildings(c)) {
            for (JsonElement e : b.getAsJsonArray("shops")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("shopNo").getAsString().equals(c.param("shopNo"))) {
                    JsonObject d = s.deepCopy();
                    d.remove("shopNo");
                    d.addProperty("buildingName", text(b, "name"));
                    return server.as(d, CommunityMapShopDetailDTO.class);
                }
            }
        }
        throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "商户不存在");
    }
}
