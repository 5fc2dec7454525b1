// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonObject;
import com.taltevo.rest.forum.ListPostCommandResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.ui.privilege.GetEntranceByPrivilegeResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * The organisation's task management and bulletin management, over the forum's posts: task posts
 * (embedded app 27; their type is their content category) are listed by status and type, grabbed
 * and processed (handler, status, category, private flag); bulletins (content category 1003) are
 * listed for the organisation. Who manages tasks, and who may publish bulletins, comes from
 * seed/oa.json. Registered after the forum, whose topic view it extends with the task's entrance.
 */
public class OrgPostEndpoints implements StandInServer.Endpoints {

    public static final int ERR_NO_PRIVILEGE = 100001;
    private static final String[] TASK_TYPES = {"1004", "REPAIRS", "1005", "CONSULT_APPEAL", "1006", "COMPLAINT_ADVICE"};

    private StandInServer server;
    private JsonObject seed;
    private StandInServer.Handler getTopic;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("oa");
        getTopic = server.handler("/forum/getTopic");
        // opened from task management, a task carries the entrance it was opened from
        server.on("/forum/getTopic", c -> {
            PostDTO post = (PostDTO) getTopic.handle(c);
            if (Long.valueOf(27).equals(post.getEmbeddedAppId())) {
                post.setEmbeddedId(post.getId());
            }
            if (c.param("option") != null && post.getEmbeddedJson() != null && Long.valueOf(27).equals(post.getEmbeddedAppId())) {
                JsonObject task = server.gson().fromJson(post.getEmbeddedJson(), JsonObject.class);
                task.addProperty("option", c.param("option"));
                task.addProperty("entrancePrivilege", c.param("entrancePrivilege"));
                post.setEmbeddedJson(task.toString());
            }
            return post;
        });
        server.on("/ui/privilege/getEntranceByPrivilege", c -> {
            JsonObject privileges = seed.getAsJsonObject("taskPrivileges");
            String phone = c.user().phone;
            if (!privileges.has(phone)) {
                throw new ApiError(ERR_NO_PRIVILEGE, "没有权限");
            }
            return server.make(GetEntranceByPrivilegeResponse.class, "entrancePrivilege", privileges.get(phone).getAsString());
        });
        server.on("/ui/org/listTaskPostsByScene", c -> tasks(c, false));
        server.on("/ui/org/listMyTaskPostsByScene", c -> tasks(c, true));
        server.on("/ui/org/processingTask", this::process);
        // the organisation's posts of the category in all its forums, of one community or (0) all
        server.on("/org/queryOrgTopicsByCategory", c -> {
            Map<String, String> params = new HashMap<>(c.params);
            params.remove("forumId");
            params.remove("communityId", "0");
            return server.handler("/forum/queryTopicsByCategory").handle(new Call(server, "/forum/queryTopicsByCategory", params));
        });
        server.on("/acl/listUserRelatedPrivilegeByModuleId", c -> {
            JsonObject module = seed.getAsJsonObject("privileges").getAsJsonObject(c.param("moduleId"));
            List<Long> ids = new ArrayList<>();
            if (module != null && module.getAsJsonArray("phones").contains(new com.google.gson.JsonPrimitive(c.user().phone))) {
                module.getAsJsonArray("ids").forEach(id -> ids.add(id.getAsLong()));
            }
            return ids;
        });
    }

    private static String type(JsonObject topic) {
        String category = topic.has("contentCategory") ? topic.get("contentCategory").getAsString() : "";
        for (int i = 0; i < TASK_TYPES.length; i += 2) {
            if (TASK_TYPES[i].equals(category)) {
                return TASK_TYPES[i + 1];
            }
        }
        return "EMERGENCY_HELP";
    }

    private JsonObject task(JsonObject topic) {
        return topic.has("embeddedAppId") && topic.get("embeddedAppId").getAsLong() == 27 && topic.has("embeddedJson")
                ? server.gson().fromJson(topic.get("embeddedJson").getAsString(), JsonObject.class) : null;
    }

    /** Tasks of the community, newest first: all of them, or (mine) those I handle or, on the grab list (option "grab"), the free ones of its type. */
    private synchronized Object tasks(Call c, boolean mine) throws ApiError {
        long me = c.user().id;
        String entrance = c.param("entrancePrivilege");
        String status = c.param("taskStatus");
        String type = "TASK_GUARANTEE_LIST".equals(entrance) ? "REPAIRS" : "TASK_SEEK_HELP_LIST".equals(entrance) ? "EMERGENCY_HELP" : c.param("taskType");
        boolean free = mine && "grab".equals(c.param("option"));
        List<PostDTO> posts = new ArrayList<>();
        for (JsonObject topic : server.part(ForumEndpoints.class).topics.values()) {
            JsonObject task = task(topic);
            if (task == null || c.param("communityId") != null && !c.param("communityId").equals("0")
                    && !c.param("communityId").equals(topic.get("communityId").getAsString())) {
                continue;
            }
            String taskStatus = task.has("taskStatus") ? task.get("taskStatus").getAsString() : "1";
            Long target = task.has("targetId") ? task.get("targetId").getAsLong() : null;
            if ((status == null || status.equals("0") || status.equals(taskStatus)) && (type == null || type.equals(type(topic)))
                    && (!mine || (free ? target == null : target != null && target == me))) {
                posts.add(view(c, topic));
            }
        }
        Collections.reverse(posts);
        return server.make(ListPostCommandResponse.class, "posts", posts);
    }

    private PostDTO view(Call c, JsonObject topic) throws ApiError {
        return server.part(ForumEndpoints.class).view(topic, c.user());
    }

    private synchronized Object process(Call c) throws ApiError {
        Account account = c.user();
        if (!seed.getAsJsonObject("taskPrivileges").has(account.phone)) {
            throw new ApiError(ERR_NO_PRIVILEGE, "没有权限");
        }
        JsonObject topic = server.part(ForumEndpoints.class).topics.get(Long.valueOf(c.param("taskId")));
        JsonObject task = topic == null ? null : task(topic);
        if (task == null) {
            throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "任务不存在");
        }
        if (c.param("userId") != null) {
            Account target = server.part(CoreEndpoints.class).account(Long.parseLong(c.param("userId")));
            task.addProperty("targetId", target.id);
            task.addProperty("targetName", server.part(MessagingEndpoints.class).nickName(target));
        }
        if (c.param("taskStatus") != null) {
            task.addProperty("taskStatus", Byte.parseByte(c.param("taskStatus")));
        }
        if (c.param("taskCategory") != null) {
            task.addProperty("taskCategory", c.param("taskCategory"));
        }
        if (c.param("privateFlag") != null) {
            topic.addProperty("privateFlag", Byte.parseByte(c.param("privateFlag")));
        }
        topic.addProperty("embeddedJson", task.toString());
        return view(c, topic);
    }
}
