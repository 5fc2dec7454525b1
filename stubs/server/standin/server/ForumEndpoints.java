// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.taltevo.rest.comment.CommentDTO;
import com.taltevo.rest.comment.ListCommentsResponse;
import com.taltevo.rest.forum.CheckModuleAppAdminResponse;
import com.taltevo.rest.forum.ListPostCommandResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.hotTag.SearchTagResponse;
import com.taltevo.rest.hotTag.TagDTO;
import com.taltevo.rest.poll.PollShowResultResponse;
import com.taltevo.rest.ui.forum.NewTopicBySceneCommand;
import com.taltevo.rest.ui.organization.ListCommunitiesBySceneResponse;
import com.taltevo.rest.ui.forum.TopicFilterDTO;
import com.taltevo.rest.ui.forum.TopicScopeDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.ListPostResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer.ApiError;

/**
 * The forum: topics (with embedded polls, deals, lost-and-found, tasks, links), likes, favourites,
 * comments, polls, tags, scopes and search. Each answer is built from what earlier calls stored;
 * like and favourite flags, poll states and comment counts are the caller's view. Every community
 * has the default forum 1, with the admins its seed names.
 */
public class ForumEndpoints implements StandInServer.Endpoints {

    public static final int ERR_NOT_FOUND = 10004;
    static final long DEFAULT_FORUM = 1L;
    private static final int PAGE_SIZE = 20;

    private StandInServer server;
    private long nextId = 1;
    /** Topics by id, as PostDTO JSON (newest last); a deleted one is gone. */
    public final Map<Long, JsonObject> topics = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> likes = new HashMap<>();
    private final Map<Long, Set<Long>> favourites = new HashMap<>();
    /** Polls by id: the poll as posted and, per item id, the voters. */
    private final Map<Long, JsonObject> polls = new HashMap<>();
    private final Map<Long, Map<Long, Set<Long>>> votes = new HashMap<>();
    private final Map<Long, Long> pollOfTopic = new HashMap<>();
    /** Comments by owner token, newest first. */
    public final Map<String, List<JsonObject>> comments = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.on("/ui/forum/newTopicByScene", this::newTopic);
        // a read of the post's detail counts a view
        server.on("/forum/getTopic", c -> {
            JsonObject topic = topic(c);
            topic.addProperty("viewCount", topic.get("viewCount").getAsLong() + 1);
            return view(topic, c.user());
        });
        server.on("/forum/deleteTopic", c -> {
            JsonObject topic = topic(c);
            if (topic.get("creatorUid").getAsLong() != c.user().id) {
                throw new ApiError(403, "只能删除自己的帖子");
            }
            topics.remove(topic.get("id").getAsLong());
            return null;
        });
        server.on("/forum/likeTopic", c -> like(c, true));
        server.on("/forum/cancelLikeTopic", c -> like(c, false));
        server.on("/user/userFavorite", c -> favourite(c, true));
        server.on("/user/cancelFavorite", c -> favourite(c, false));
        // the admins of a community's forum are the operator's (seed/core.json "forumAdmins")
        server.on("/forum/checkForumModuleAppAdmin", c -> {
            Account user = c.user();
            JsonArray admins = server.part(CoreEndpoints.class).communities().get(communityOf(c, user)).getAsJsonArray("forumAdmins");
            boolean admin = admins != null && admins.contains(new JsonPrimitive(user.phone));
            return server.make(CheckModuleAppAdminResponse.class, "flag", (byte) (admin ? 1 : 0));
        });
        server.on("/ui/forum/getTopicSentScopes", this::sentScopes);
        server.on("/ui/forum/getTopicQueryFilters", this::queryFilters);
        // the bulletin editor's scope: the communities of the scene, each with its forum
        server.on("/ui/community/listCommunitiesByScene", c -> {
            long cid = communityOf(c, c.user());
            JsonObject community = new JsonObject();
            community.addProperty("id", cid);
            community.addProperty("name", server.part(CoreEndpoints.class).communities().get(cid).get("name").getAsString());
            community.addProperty("defaultForumId", DEFAULT_FORUM);
            JsonObject result = new JsonObject();
            JsonArray dtos = new JsonArray();
            dtos.add(community);
            result.add("dtos", dtos);
            return server.as(result, ListCommunitiesBySceneResponse.class);
        });
        server.on("/forum/listTopics", c -> page(c, select(c, null), c.userOrNull()));
        server.on("/forum/queryTopicsByCategory", c -> page(c, select(c, c.param("contentCategory")), c.user()));
        server.on("/ui/forum/searchTopicByScene", this::search);
        server.on("/user/listPostedTopics", c -> postPage(c, mine(c)));
        server.on("/user/listTopicFavorite", c -> {
            Account user = c.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : topics.values()) {
                if (set(favourites, t.get("id").getAsLong()).contains(user.id)) {
                    list.add(t);
                }
            }
            return postPage(c, list);
        });
        server.on("/forum/updateUsedAndRental", this::updateStatus);
        server.on("/forum/updateLostAndFound", this::updateStatus);
        server.on("/poll/vote", this::vote);
        server.on("/poll/showResult", c -> pollResult(Long.parseLong(c.param("pollId")), c.user()));
        server.on("/hotTag/listHotTag", this::hotTags);
        server.on("/hotTag/searchTag", this::searchTags);
        server.on("/comment/listComments", this::listComments);
        server.on("/comment/addComment", this::addComment);
        server.on("/comment/deleteComment", c -> {
            Account user = c.user();
            List<JsonObject> list = comments.get(c.param("ownerToken"));
            if (list == null || !list.removeIf(m -> m.get("id").getAsString().equals(c.param("id"))
                    && m.get("creatorUid").getAsLong() == user.id)) {
                throw new ApiError(ERR_NOT_FOUND, "评论不存在");
            }
            return null;
        });
    }

    /** Who likes the topic. */
    public Set<Long> likes(long topic) {
        return set(likes, topic);
    }

    /** Whose favourite the topic is. */
    public Set<Long> favourites(long topic) {
        return set(favourites, topic);
    }

    private static Set<Long> set(Map<Long, Set<Long>> map, long key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }

    private Object newTopic(Call c) throws ApiError {
        Account user = c.user();
        JsonObject topic = server.gson().toJsonTree(c.command(NewTopicBySceneCommand.class)).getAsJsonObject();
        String app = c.param("embeddedAppId");
        if (isBlank(c.param("subject")) && isBlank(c.param("content")) && app == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "内容不能为空");
        }
        while (topics.containsKey(nextId)) {
            nextId++;
        }
        long id = nextId++;
        topic.remove("attachments");
        topic.remove("sceneToken");
        topic.addProperty("id", id);
        topic.addProperty("forumId", isBlank(c.param("forumId")) || "0".equals(c.param("forumId")) ? DEFAULT_FORUM : Long.parseLong(c.param("forumId")));
        topic.addProperty("creatorUid", user.id);
        topic.addProperty("createTime", System.currentTimeMillis());
        topic.addProperty("ownerToken", "topic-" + id);
        topic.addProperty("interactFlag", 1);
        topic.addProperty("viewCount", 0);
        topic.addProperty("communityId", communityOf(c, user));
        JsonArray attachments = new JsonArray();
        for (int i = 0; c.param("attachments[" + i + "].contentUri") != null; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("contentType", c.param("attachments[" + i + "].contentType"));
            a.addProperty("contentUri", c.param("attachments[" + i + "].contentUri"));
            a.addProperty("contentUrl", server.part(Uploads.class).urlOf(c.param("attachments[" + i + "].contentUri")));
            attachments.add(a);
        }
        topic.add("attachments", attachments);
        if ("14".equals(app)) {
            JsonObject poll = server.gson().fromJson(c.param("embeddedJson"), JsonObject.class);
            if (poll == null || !poll.has("itemList") || poll.getAsJsonArray("itemList").size() < 2) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "至少两个选项");
            }
            polls.put(id, poll);
            pollOfTopic.put(id, id);
        } else if ("27".equals(app)) {
            JsonObject task = server.gson().fromJson(c.param("embeddedJson"), JsonObject.class);
            task.remove("description");
            topic.addProperty("embeddedJson", server.gson().toJson(task));
        }
        topics.put(id, topic);
        return null;
    }

    /** The community of the call's scene (a community or a family in it), else the user's current one. */
    private long communityOf(Call c, Account user) throws ApiError {
        Long community = server.part(CoreEndpoints.class).communityOfScene(c.param("sceneToken"));
        for (SceneDTO scene : user.scenes) {
            if (community == null && scene.getSceneToken().equals(c.param("sceneToken"))) {
                community = scene.getCommunityId();
            }
        }
        if (community == null) {
            community = user.currentCommunityId;
        }
        if (community == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "请先选择社区");
        }
        return community;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private JsonObject topic(Call c) throws ApiError {
        String id = c.param("topicId") != null ? c.param("topicId") : c.param("id");
        JsonObject topic = id == null ? null : topics.get(Long.valueOf(id));
        if (topic == null) {
            throw new ApiError(ERR_NOT_FOUND, "帖子不存在");
        }
        return topic;
    }

    /** The topic as this user sees it (null user: a tourist). */
    PostDTO view(JsonObject topic, Account viewer) {
        long id = topic.get("id").getAsLong();
        JsonObject v = topic.deepCopy();
        Account creator = server.part(CoreEndpoints.class).account(topic.get("creatorUid").getAsLong());
        if (creator != null) {
            v.add("creatorNickName", creator.profile.get("nickName"));
            v.add("creatorAvatarUrl", creator.profile.get("avatarUrl"));
        }
        v.addProperty("likeCount", set(likes, id).size());
        v.addProperty("likeFlag", viewer != null && set(likes, id).contains(viewer.id) ? 1 : 0);
        v.addProperty("favoriteFlag", viewer != null && set(favourites, id).contains(viewer.id) ? 1 : 0);
        List<JsonObject> list = comments.get("topic-" + id);
        v.addProperty("childCount", list == null ? 0 : list.size());
        if (pollOfTopic.containsKey(id)) {
            v.addProperty("embeddedJson", server.gson().toJson(pollResult(id, viewer)));
        }
        return server.as(v, PostDTO.class);
    }

    private Object like(Call c, boolean like) throws ApiError {
        Set<Long> set = set(likes, topic(c).get("id").getAsLong());
        if (like) {
            set.add(c.user().id);
        } else {
            set.remove(c.user().id);
        }
        return null;
    }

    private Object favourite(Call c, boolean add) throws ApiError {
        Account user = c.user();
        Long target = Long.valueOf(c.param("targetId"));
        if (!topics.containsKey(target)) {
            throw new ApiError(ERR_NOT_FOUND, "帖子不存在");
        }
        if (add) {
            set(favourites, target).add(user.id);
        } else {
            set(favourites, target).remove(user.id);
        }
        return null;
    }

    private Object updateStatus(Call c) throws ApiError {
        Account user = c.user();
        JsonObject topic = topics.get(Long.valueOf(c.param("id")));
        if (topic == null) {
            throw new ApiError(ERR_NOT_FOUND, "帖子不存在");
        }
        if (topic.get("creatorUid").getAsLong() != user.id) {
            throw new ApiError(403, "只有发布者可以修改");
        }
        JsonObject embedded = server.gson().fromJson(topic.get("embeddedJson").getAsString(), JsonObject.class);
        embedded.addProperty("status", Byte.parseByte(c.param("status")));
        topic.addProperty("embeddedJson", server.gson().toJson(embedded));
        return null;
    }

    /**
     * Where the user posts: his community's forum (the only child of the park group) and, under a
     * second group, the forums of the clubs he is a member of.
     */
    private List<TopicScopeDTO> sentScopes(Call c) throws ApiError {
        Account user = c.user();
        long cid = communityOf(c, user);
        String name = server.part(CoreEndpoints.class).communities().get(cid).get("name").getAsString();
        List<TopicScopeDTO> scopes = new ArrayList<>();
        // the group of parks, under the name the app looks for
        scopes.add(server.make(TopicScopeDTO.class, "id", 1L, "leafFlag", (byte) 0, "name", "园区", "forumId", DEFAULT_FORUM));
        scopes.add(server.make(TopicScopeDTO.class, "id", 2L, "parentId", 1L, "leafFlag", (byte) 1, "name", name,
                "forumId", DEFAULT_FORUM, "visibleRegionType", (byte) 0, "visibleRegionId", cid));
        Map<Long, String> clubs = server.part(GroupEndpoints.class).clubForums(user.id);
        if (!clubs.isEmpty()) {
            // a top scope (parent 0): the app reads a parent of every scope after the park group
            scopes.add(server.make(TopicScopeDTO.class, "id", 3L, "parentId", 0L, "leafFlag", (byte) 0, "name", "俱乐部"));
        }
        long id = 3;
        for (Map.Entry<Long, String> club : clubs.entrySet()) {
            scopes.add(server.make(TopicScopeDTO.class, "id", ++id, "parentId", 3L, "leafFlag", (byte) 1,
                    "name", club.getValue(), "forumId", club.getKey()));
        }
        return scopes;
    }

    /**
     * The info flow's scopes: the park group of sentScopes and under it each community of the seed,
     * listing its own topics; the caller's community is the default.
     */
    private Object queryFilters(Call c) throws ApiError {
        List<TopicFilterDTO> filters = new ArrayList<>();
        TopicScopeDTO group = sentScopes(c).get(0);
        JsonObject parks = server.gson().toJsonTree(group).getAsJsonObject();
        parks.addProperty("defaultFlag", 0);
        filters.add(server.as(parks, TopicFilterDTO.class));
        long cid = communityOf(c, c.user());
        for (Map.Entry<Long, JsonObject> community : server.part(CoreEndpoints.class).communities().entrySet()) {
            filters.add(server.make(TopicFilterDTO.class, "id", community.getKey(), "parentId", group.getId(), "leafFlag", (byte) 1,
                    "defaultFlag", (byte) (community.getKey() == cid ? 1 : 0), "name", community.getValue().get("name").getAsString(),
                    "forumId", DEFAULT_FORUM, "actionUrl", server.prefix() + "/forum/listTopics?forumId=" + DEFAULT_FORUM + "&communityId=" + community.getKey()));
        }
        return filters;
    }

    /** Topics of the call's forum and community, of one content category ("0" or null: any). */
    private List<JsonObject> select(Call c, String contentCategory) {
        List<JsonObject> list = new ArrayList<>();
        // forum 0 (what the app holds for a community without one): the default forum, as in newTopic
        String forum = "0".equals(c.param("forumId")) ? String.valueOf(DEFAULT_FORUM) : c.param("forumId");
        String community = c.param("communityId");
        String category = contentCategory == null ? c.param("categoryId") : contentCategory;
        Set<String> excluded = new HashSet<>();
        for (int i = 0; c.param("excludeCategories[" + i + "]") != null; i++) {
            excluded.add(c.param("excludeCategories[" + i + "]"));
        }
        for (JsonObject t : topics.values()) {
            String tc = t.has("contentCategory") ? t.get("contentCategory").getAsString() : null;
            if ((forum == null || forum.equals(t.get("forumId").getAsString()))
                    && (community == null || !t.has("communityId") || community.equals(t.get("communityId").getAsString()))
                    && (category == null || category.equals("0") || category.equals(tc))
                    && (tc == null || !excluded.contains(tc))) {
                list.add(t);
            }
        }
        return list;
    }

    private List<JsonObject> mine(Call c) throws ApiError {
        long uid = c.user().id;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : topics.values()) {
            if (t.get("creatorUid").getAsLong() == uid) {
                list.add(t);
            }
        }
        return list;
    }

    private Object search(Call c) throws ApiError {
        Account user = c.user();
        String q = c.param("queryString") == null ? "" : c.param("queryString").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : topics.values()) {
            if (!q.isEmpty() && (text(t, "subject").toLowerCase(Locale.ROOT).contains(q)
                    || text(t, "content").toLowerCase(Locale.ROOT).contains(q))) {
                list.add(t);
            }
        }
        return page(c, list, user);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Newest first, PAGE_SIZE a page; the anchor is the index of the next page's first topic. */
    private List<PostDTO> slice(Call c, List<JsonObject> list, Account viewer, Long[] next) {
        List<JsonObject> newest = new ArrayList<>(list);
        Collections.reverse(newest);
        String anchor = c.param("pageAnchor");
        int from = anchor == null || anchor.isEmpty() ? 0 : Integer.parseInt(anchor);
        List<PostDTO> posts = new ArrayList<>();
        for (int i = from; i < Math.min(newest.size(), from + PAGE_SIZE); i++) {
            posts.add(view(newest.get(i), viewer));
        }
        next[0] = from + PAGE_SIZE < newest.size() ? (long) (from + PAGE_SIZE) : null;
        return posts;
    }

    private ListPostCommandResponse page(Call c, List<JsonObject> list, Account viewer) {
        Long[] next = new Long[1];
        List<PostDTO> posts = slice(c, list, viewer, next);
        return server.make(ListPostCommandResponse.class, "posts", posts, "nextPageAnchor", next[0]);
    }

    private ListPostResponse postPage(Call c, List<JsonObject> list) throws ApiError {
        Long[] next = new Long[1];
        List<PostDTO> posts = slice(c, list, c.user(), next);
        return server.make(ListPostResponse.class, "postDtos", posts, "nextPageAnchor", next[0]);
    }

    private Object vote(Call c) throws ApiError {
        Account user = c.user();
        long pollId = Long.parseLong(c.param("pollId"));
        JsonObject poll = polls.get(pollId);
        if (poll == null) {
            throw new ApiError(ERR_NOT_FOUND, "投票不存在");
        }
        Map<Long, Set<Long>> byItem = votes.computeIfAbsent(pollId, k -> new HashMap<>());
        for (Set<Long> voters : byItem.values()) {
            if (voters.contains(user.id)) {
                throw new ApiError(CoreEndpoints.ERR_EXISTS, "您已投票");
            }
        }
        if (text(poll, "stopTime").compareTo(now()) < 0 && !text(poll, "stopTime").isEmpty()) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "投票已结束");
        }
        List<Long> items = new ArrayList<>();
        for (int i = 0; c.param("itemIds[" + i + "]") != null; i++) {
            items.add(Long.valueOf(c.param("itemIds[" + i + "]")));
        }
        boolean multiple = !"0".equals(text(poll, "multiChoiceFlag")) && !text(poll, "multiChoiceFlag").isEmpty();
        int count = poll.getAsJsonArray("itemList").size();
        if (items.isEmpty() || (!multiple && items.size() > 1) || items.stream().anyMatch(i -> i < 0 || i >= count)) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "选项无效");
        }
        for (Long item : items) {
            byItem.computeIfAbsent(item, k -> new LinkedHashSet<>()).add(user.id);
        }
        return null;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** Status 1 active / 3 finished; voter status 1 not voted / 2 voted (and, per item, chosen). */
    private PollShowResultResponse pollResult(long pollId, Account viewer) {
        JsonObject poll = polls.get(pollId);
        JsonArray posted = poll.getAsJsonArray("itemList");
        Map<Long, Set<Long>> byItem = votes.computeIfAbsent(pollId, k -> new HashMap<>());
        Set<Long> voters = new HashSet<>();
        JsonArray items = new JsonArray();
        for (int i = 0; i < posted.size(); i++) {
            Set<Long> v = byItem.getOrDefault((long) i, Collections.<Long>emptySet());
            voters.addAll(v);
            JsonObject item = new JsonObject();
            item.addProperty("itemId", (long) i);
            item.addProperty("subject", text(posted.get(i).getAsJsonObject(), "subject"));
            String cover = text(posted.get(i).getAsJsonObject(), "coverUrl");
            item.addProperty("coverUrl", cover.isEmpty() ? null : server.part(Uploads.class).urlOf(cover));
            item.addProperty("voteCount", v.size());
            item.addProperty("pollVoterStatus", viewer != null && v.contains(viewer.id) ? 2 : 1);
            items.add(item);
        }
        boolean finished = !text(poll, "stopTime").isEmpty() && text(poll, "stopTime").compareTo(now()) < 0;
        JsonObject dto = new JsonObject();
        dto.addProperty("pollId", pollId);
        dto.add("stopTime", poll.get("stopTime"));
        dto.add("multiChoiceFlag", poll.get("multiChoiceFlag"));
        dto.add("anonymousFlag", poll.get("anonymousFlag"));
        dto.addProperty("pollCount", voters.size());
        dto.addProperty("processStatus", finished ? 3 : 1);
        dto.addProperty("pollVoterStatus", viewer != null && voters.contains(viewer.id) ? 2 : 1);
        JsonObject result = new JsonObject();
        result.add("poll", dto);
        result.add("items", items);
        return server.as(result, PollShowResultResponse.class);
    }

    /** The tags of the topics posted so far, most used first. */
    private List<TagDTO> usedTags() {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (JsonObject t : topics.values()) {
            for (String tag : text(t, "tag").split(",")) {
                if (!tag.trim().isEmpty()) {
                    count.merge(tag.trim(), 1, Integer::sum);
                }
            }
        }
        List<String> names = new ArrayList<>(count.keySet());
        names.sort((a, b) -> count.get(b) - count.get(a));
        List<TagDTO> tags = new ArrayList<>();
        for (String name : names) {
            tags.add(server.make(TagDTO.class, "name", name));
        }
        return tags;
    }

    private Object hotTags(Call c) throws ApiError {
        c.user();
        List<TagDTO> tags = usedTags();
        int size = c.param("pageSize") == null ? 10 : Integer.parseInt(c.param("pageSize"));
        return tags.subList(0, Math.min(size, tags.size()));
    }

    private Object searchTags(Call c) throws ApiError {
        c.user();
        String keyword = c.param("keyword") == null ? "" : c.param("keyword").trim();
        List<TagDTO> tags = new ArrayList<>();
        boolean known = false;
        for (TagDTO tag : usedTags()) {
            if (tag.getName().contains(keyword)) {
                tags.add(tag);
                known |= tag.getName().equals(keyword);
            }
        }
        // A new word may become a tag: it is offered first.
        if (!known && !keyword.isEmpty()) {
            tags.add(0, server.make(TagDTO.class, "name", keyword));
        }
        return server.make(SearchTagResponse.class, "tags", tags);
    }

    private Object listComments(Call c) throws ApiError {
        c.user();
        List<JsonObject> list = comments.getOrDefault(c.param("ownerToken"), Collections.<JsonObject>emptyList());
        int size = c.param("pageSize") == null ? 10 : Integer.parseInt(c.param("pageSize"));
        String anchor = c.param("pageAnchor");
        int from = anchor == null || anchor.isEmpty() ? 0 : Integer.parseInt(anchor);
        List<CommentDTO> page = new ArrayList<>();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            page.add(server.as(list.get(i), CommentDTO.class));
        }
        return server.make(ListCommentsResponse.class, "commentDtos", page, "commentCount", list.size(),
                "nextPageAnchor", from + size < list.size() ? (long) (from + size) : null);
    }

    private Object addComment(Call c) throws ApiError {
        Account user = c.user();
        String owner = c.param("ownerToken");
        if (owner == null || (owner.startsWith("topic-") && !topics.containsKey(Long.valueOf(owner.substring(6))))) {
            throw new ApiError(ERR_NOT_FOUND, "内容不存在");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId++);
        comment.addProperty("ownerToken", owner);
        if (c.param("parentCommentId") != null) {
            comment.addProperty("parentCommentId", Long.valueOf(c.param("parentCommentId")));
        }
        comment.addProperty("content", c.param("content"));
        comment.addProperty("contentType", c.param("contentType"));
        comment.addProperty("creatorUid", user.id);
        comment.add("creatorNickName", user.profile.get("nickName"));
        comment.add("creatorAvatarUrl", user.profile.get("avatarUrl"));
        comment.addProperty("createTime", System.currentTimeMillis());
        JsonArray attachments = new JsonArray();
        for (int i = 0; c.param("attachments[" + i + "].contentUri") != null; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("contentType", c.param("attachments[" + i + "].contentType"));
            o.addProperty("contentUrl", server.part(Uploads.class).urlOf(c.param("attachments[" + i + "].contentUri")));
            attachments.add(o);
        }
        if (attachments.size() > 0) {
            comment.add("attachments", attachments);
        }
        comments.computeIfAbsent(owner, k -> new ArrayList<>()).add(0, comment);
        return server.as(comment, CommentDTO.class);
    }
}
