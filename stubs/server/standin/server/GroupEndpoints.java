// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.rest.category.CategoryDTO;
import com.taltevo.rest.group.BroadcastDTO;
import com.taltevo.rest.group.GetBroadcastByTokenResponse;
import com.taltevo.rest.group.GetRemainBroadcastCountResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberDTO;
import com.taltevo.rest.group.GroupMemberSnapshotDTO;
import com.taltevo.rest.group.GroupParametersResponse;
import com.taltevo.rest.group.GuildApplyDTO;
import com.taltevo.rest.group.IndustryTypeDTO;
import com.taltevo.rest.group.ListBroadcastsResponse;
import com.taltevo.rest.group.ListGroupCommandResponse;
import com.taltevo.rest.group.ListIndustryTypesResponse;
import com.taltevo.rest.group.ListMemberCommandResponse;
import com.taltevo.rest.group.ListUserGroupPostResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.organization.pm.GetRequestInfoResponse;
import com.taltevo.rest.qrcode.QRCodeDTO;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer.ApiError;

/**
 * Groups: private group chats and public clubs (club type 0 normal, 1 guild). A member has a
 * role (4 creator, 5 admin, 7 member) and a status (1 waiting for approval, 2 waiting for
 * acceptance, 3 active, 4 rejected). Applications and invitations reach the people who decide
 * them as system notices whose route opens the matching screen. Also broadcasts, QR codes for
 * joining, the club parameters, categories, industries and clubs of the operator (seed/social.json),
 * and /pm/getRequestInfo for the state of an application.
 */
public class GroupEndpoints implements StandInServer.Endpoints {

    static final int ERR_STATE = 10101;
    private static final int PAGE = 20;

    private StandInServer server;
    private JsonObject seed;
    private long nextGroupId = 2001;
    private long nextQrId = 1;
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> qrCodes = new HashMap<>();
    private final Map<Long, Long> companyGroups = new HashMap<>();

    private static class Member {
        long role = 7;
        byte status = 3;
        String nickName;
        Long inviterUid;
        String requestText;
        String rejectText;
        JsonObject guildApply;
        /** An invitation to be admin: 2 waiting, 3 accepted, 4 rejected (0 none), and who sent it. */
        byte adminInvite;
        Long adminInviter;
    }

    private static class Group {
        final JsonObject info = new JsonObject();
        final Map<Long, Member> members = new LinkedHashMap<>();
        final List<JsonObject> broadcasts = new ArrayList<>();

        long id() {
            return info.get("id").getAsLong();
        }

        boolean isPrivate() {
            return info.get("privateFlag").getAsByte() == 1;
        }
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("social");
        for (JsonElement e : seed.getAsJsonArray("clubs")) {
            Group g = new Group();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                g.info.add(field.getKey(), field.getValue());
            }
            links(g);
            groups.put(g.id(), g);
        }
        server.on("/group/create", this::create);
        server.on("/group/get", c -> dto(group(c), c.user()));
        server.on("/group/update", this::update);
        server.on("/group/listUserGroups", c -> {
            Account account = c.user();
            List<GroupDTO> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (isActive(g, account.id)) {
                    list.add(dto(g, account));
                }
            }
            return list;
        });
        server.on("/group/listPublicGroups", c -> {
            Account account = c.user();
            List<GroupDTO> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (!g.isPrivate() && sameClubType(g, c) && g.members.containsKey(account.id)
                        && g.members.get(account.id).status != 4) {
                    list.add(dto(g, account));
                }
            }
            return list;
        });
        server.on("/group/listGroupsByNamespaceId", this::listClubs);
        server.on("/group/getGroupMemberSnapshot", c -> {
            c.user();
            Group g = group(c);
            long memberId = Long.parseLong(c.param("memberId"));
            Account member = account(memberId);
            Member m = g.members.get(memberId);
            return server.make(GroupMemberSnapshotDTO.class, "memberId", memberId,
                    "memberNickName", m != null && m.nickName != null ? m.nickName : messaging().nickName(member),
                    "memberAvatarUrl", messaging().userInfo(member).getAvatarUrl());
        });
        server.on("/group/listMembersInStatus", this::listMembers);
        server.on("/group/updateGroupMember", c -> {
            member(group(c), c.user().id).nickName = c.param("memberNickName");
            return null;
        });
        server.on("/group/inviteToJoin", this::invite);
        server.on("/group/acceptJoinInvitation", c -> answerInvitation(c, true));
        server.on("/group/rejectJoinInvitation", c -> answerInvitation(c, false));
        server.on("/group/requestToJoin", this::requestToJoin);
        server.on("/group/requestToJoinGroupByQRCode", c -> {
            Account account = c.user();
            Group g = group(c);
            if (c.param("inviterId") == null || !isActive(g, Long.parseLong(c.param("inviterId")))) {
                throw new ApiError(ERR_STATE, "邀请人已不在群中");
            }
            join(g, account.id, Long.valueOf(c.param("inviterId")));
            return null;
        });
        server.on("/group/approveJoinRequest", c -> decideRequest(c, true));
        server.on("/group/rejectJoinRequest", c -> decideRequest(c, false));
        server.on("/group/cancelGroupRequest", c -> {
            Group g = group(c);
            requireRole(g, c.user(), 4);
            groups.remove(g.id());
            return null;
        });
        server.on("/group/leave", c -> {
            Account account = c.user();
            Group g = group(c);
            if (member(g, account.id).role == 4 && g.members.size() > 1) {
                throw new ApiError(ERR_STATE, "请先转让创建者");
            }
            leave(g, account.id);
            return null;
        });
        server.on("/group/quitAndTransferPrivilege", c -> {
            Account account = c.user();
            Group g = group(c);
            member(g, account.id);
            leave(g, account.id);
            for (Member m : g.members.values()) {
                if (m.status == 3) {
                    m.role = 4;
                    break;
                }
            }
            return null;
        });
        server.on("/group/deleteById", c -> {
            Group g = group(c);
            requireRole(g, c.user(), 4, 5);
            groups.remove(g.id());
            return null;
        });
        server.on("/group/revokeMember", c -> {
            Group g = group(c);
            requireRole(g, c.user(), 4, 5);
            leave(g, Long.parseLong(c.param("userId")));
            return null;
        });
        server.on("/group/revokeMemberList", c -> {
            Group g = group(c);
            requireRole(g, c.user(), 4, 5);
            for (int i = 0; c.param("userIds[" + i + "]") != null; i++) {
                leave(g, Long.parseLong(c.param("userIds[" + i + "]")));
            }
            return null;
        });
        server.on("/group/transferCreatorPrivilege", c -> {
            Account account = c.user();
            Group g = group(c);
            requireRole(g, account, 4);
            Member target = member(g, Long.parseLong(c.param("userId")));
            target.role = 4;
            member(g, account.id).role = 7;
            return null;
        });
        server.on("/group/inviteToBeAdmin", this::inviteToBeAdmin);
        server.on("/group/approveAdminRole", c -> answerAdminInvitation(c, true));
        server.on("/group/rejectAdminRole", c -> answerAdminInvitation(c, false));
        server.on("/group/revokeAdminRole", c -> {
            Group g = group(c);
            requireRole(g, c.user(), 4);
            member(g, Long.parseLong(c.param("userId"))).role = 7;
            return null;
        });
        server.on("/group/getGroupParameters", c -> server.as(seed.getAsJsonObject("clubParameters").get(c.param("clubType")),
                GroupParametersResponse.class));
        server.on("/group/listGroupCategories", c -> server.as(seed.get("groupCategories"), CategoryDTO[].class));
        server.on("/group/listIndustryTypes", c -> {
            List<IndustryTypeDTO> dtos = new ArrayList<>();
            for (JsonElement name : seed.getAsJsonArray("industryTypes")) {
                dtos.add(server.make(IndustryTypeDTO.class, "name", name.getAsString()));
            }
            return server.make(ListIndustryTypesResponse.class, "dtos", dtos);
        });
        server.on("/group/listUserGroupPost", this::userGroupPosts);
        server.on("/group/listBroadcasts", this::listBroadcasts);
        server.on("/group/getBroadcastByToken", c -> {
            c.user();
            for (Group g : groups.values()) {
                for (JsonObject b : g.broadcasts) {
                    if (b.get("broadcastToken").getAsString().equals(c.param("broadcastToken"))) {
                        return server.make(GetBroadcastByTokenResponse.class, "broadcast", server.as(b, BroadcastDTO.class));
                    }
                }
            }
            throw new ApiError(ERR_STATE, "广播已删除");
        });
        server.on("/group/getRemainBroadcastCount", c -> {
            c.user();
            return server.make(GetRemainBroadcastCountResponse.class, "count", remainBroadcasts(group(c)));
        });
        server.on("/group/createBroadcast", this::createBroadcast);
        server.on("/group/deleteBroadcastByToken", c -> {
            Account account = c.user();
            for (Group g : groups.values()) {
                for (JsonObject b : g.broadcasts) {
                    if (b.get("broadcastToken").getAsString().equals(c.param("broadcastToken"))) {
                        requireRole(g, account, 4, 5);
                        g.broadcasts.remove(b);
                        return null;
                    }
                }
            }
            throw new ApiError(ERR_STATE, "广播已删除");
        });
        server.on("/qrcode/newQRCode", c -> {
            c.user();
            JsonObject qr = new JsonObject();
            String qrid = "qr" + nextQrId++;
            qr.addProperty("qrid", qrid);
            qr.addProperty("status", 1); // active (QRCodeStatus)
            for (String field : new String[]{"logoUri", "description", "actionType", "actionData"}) {
                if (c.param(field) != null) {
                    qr.addProperty(field, c.param(field));
                }
            }
            qr.addProperty("url", server.getBaseUrl() + "/qr?qrid=" + qrid);
            qr.addProperty("createTime", System.currentTimeMillis());
            qrCodes.put(qrid, qr);
            return server.as(qr, QRCodeDTO.class);
        });
        server.on("/qrcode/getQRCodeInfo", c -> {
            JsonObject qr = qrCodes.get(c.param("qrid"));
            if (qr == null) {
                throw new ApiError(ERR_STATE, "二维码已失效");
            }
            return server.as(qr, QRCodeDTO.class);
        });
        server.on("/pm/getRequestInfo", this::requestInfo);
    }

    /** The members of a group that take part in it (active), e.g. to deliver its messages. */
    public synchronized List<Long> memberIds(long groupId) throws ApiError {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Member> e : find(groupId).members.entrySet()) {
            if (e.getValue().status == 3) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** The forums of the clubs (public groups) the user takes part in, each with its club's name. */
    public synchronized Map<Long, String> clubForums(long uid) {
        Map<Long, String> forums = new LinkedHashMap<>();
        for (Group g : groups.values()) {
            if (!g.isPrivate() && isActive(g, uid)) {
                forums.put(g.info.get("owningForumId").getAsLong(), name(g));
            }
        }
        return forums;
    }

    /** The chat group of a company (made on first use) with the user as a member; its id. */
    public synchronized long companyGroup(long companyId, String name, long uid) {
        Long id = companyGroups.get(companyId);
        if (id == null) {
            Group g = new Group();
            id = nextGroupId++;
            g.info.addProperty("id", id);
            g.info.addProperty("discriminator", "enterprise");
            g.info.addProperty("createTime", System.currentTimeMillis());
            g.info.addProperty("privateFlag", "1");
            g.info.addProperty("name", name);
            g.info.addProperty("scanJoinUrl", joinPage());
            g.info.addProperty("createTime", System.currentTimeMillis());
            groups.put(id, g);
            companyGroups.put(companyId, id);
        }
        join(groups.get(id), uid, null);
        return id;
    }

    /** Takes the user out of the company's chat group, as leaving the company does. */
    public synchronized void leaveCompanyGroup(long companyId, long uid) {
        Group g = groups.get(companyGroups.get(companyId));
        if (g != null) {
            g.members.remove(uid);
        }
    }

    /** The group's stored fields. */
    public synchronized JsonObject group(long groupId) throws ApiError {
        JsonObject info = find(groupId).info.deepCopy();
        info.addProperty("name", name(find(groupId)));
        return info;
    }

    private Group find(Long groupId) throws ApiError {
        Group g = groupId == null ? null : groups.get(groupId);
        if (g == null) {
            throw new ApiError(ERR_STATE, "群组不存在");
        }
        return g;
    }

    private Group group(Call c) throws ApiError {
        return find(c.param("groupId") == null ? null : Long.valueOf(c.param("groupId")));
    }

    private Member member(Group g, long uid) throws ApiError {
        Member m = g.members.get(uid);
        if (m == null) {
            throw new ApiError(ERR_STATE, "不是群成员");
        }
        return m;
    }

    private static boolean isActive(Group g, long uid) {
        Member m = g.members.get(uid);
        return m != null && m.status == 3;
    }

    private void requireRole(Group g, Account account, long... roles) throws ApiError {
        Member m = member(g, account.id);
        for (long role : roles) {
            if (m.status == 3 && m.role == role) {
                return;
            }
        }
        throw new ApiError(ERR_STATE, "没有权限");
    }

    private Account account(long uid) throws ApiError {
        Account account = server.part(CoreEndpoints.class).account(uid);
        if (account == null) {
            throw new ApiError(CoreEndpoints.ERR_ACCOUNT, "没有这个用户");
        }
        return account;
    }

    private MessagingEndpoints messaging() {
        return server.part(MessagingEndpoints.class);
    }

    private boolean sameClubType(Group g, Call c) {
        return c.param("clubType") == null || c.param("clubType").equals(g.info.get("clubType").getAsString());
    }

    /** The name given, else the first members' names (a private group named by nobody). */
    private String name(Group g) {
        if (g.info.has("name") && !g.info.get("name").getAsString().isEmpty()) {
            return g.info.get("name").getAsString();
        }
        List<String> names = new ArrayList<>();
        for (Map.Entry<Long, Member> e : g.members.entrySet()) {
            Account a = server.part(CoreEndpoints.class).account(e.getKey());
            if (e.getValue().status == 3 && a != null && names.size() < 3) {
                names.add(messaging().nickName(a));
            }
        }
        return String.join("、", names);
    }

    /**
     * The page a scanned group code opens (with groupId, userId and inviterId added by the app): the
     * operator's page (seed/web.json) that joins the user through the app's JS API.
     */
    private String joinPage() {
        return server.getBaseUrl() + "/web/group-join.html";
    }

    /** The group as the user sees it: with their membership and the active member count. */
    private GroupDTO dto(Group g, Account account) {
        JsonObject json = g.info.deepCopy();
        json.addProperty("name", name(g));
        // what the app shows for a group named by nobody (isNameEmptyBefore 1): its members' names
        json.addProperty("alias", name(g));
        json.addProperty("isNameEmptyBefore", g.info.has("name") && !g.info.get("name").getAsString().isEmpty() ? 0 : 1);
        int active = 0;
        for (Member m : g.members.values()) {
            active += m.status == 3 ? 1 : 0;
        }
        json.addProperty("memberCount", active);
        Member m = g.members.get(account.id);
        if (m != null) {
            json.addProperty("memberOf", 1);
            json.addProperty("memberStatus", m.status);
            json.addProperty("memberRole", m.role);
            json.addProperty("memberNickName", m.nickName);
        }
        return server.as(json, GroupDTO.class);
    }

    /** The group's forum and its QR links. */
    private void links(Group g) {
        g.info.addProperty("owningForumId", 100000 + g.id());
        g.info.addProperty("scanDownloadUrl", server.getBaseUrl() + "/qr");
        g.info.addProperty("scanJoinUrl", joinPage());
    }

    private synchronized Object create(Call c) throws ApiError {
        Account account = c.user();
        Group g = new Group();
        long id = nextGroupId++;
        g.info.addProperty("id", id);
        links(g);
        g.info.addProperty("discriminator", "group");
        g.info.addProperty("creatorUid", account.id);
        g.info.addProperty("createTime", System.currentTimeMillis());
        g.info.addProperty("privateFlag", c.param("privateFlag") == null ? "0" : c.param("privateFlag"));
        g.info.addProperty("clubType", c.param("clubType") == null ? "0" : c.param("clubType"));
        g.info.addProperty("joinPolicy", c.param("joinPolicy") == null ? "0" : c.param("joinPolicy"));
        setFields(g, c);
        if (c.param("visibleRegionId") != null) {
            g.info.addProperty("communityId", c.param("visibleRegionId"));
        }
        if (!g.isPrivate()) {
            JsonObject params = seed.getAsJsonObject("clubParameters").getAsJsonObject(g.info.get("clubType").getAsString());
            g.info.addProperty("approvalStatus", params.get("verifyFlag").getAsInt() == 1 ? 1 : 2);
        }
        Member creator = new Member();
        creator.role = 4;
        g.members.put(account.id, creator);
        groups.put(id, g);
        return dto(g, account);
    }

    private synchronized Object update(Call c) throws ApiError {
        Group g = group(c);
        requireRole(g, c.user(), 4, 5);
        setFields(g, c);
        return null;
    }

    private void setFields(Group g, Call c) {
        for (String field : new String[]{"name", "description", "categoryId", "joinPolicy", "touristPostPolicy",
                "phoneNumber", "descriptionType", "tag"}) {
            if (c.param(field) != null) {
                g.info.addProperty(field, c.param(field));
            }
        }
        if (c.param("categoryId") != null) {
            for (JsonElement category : seed.getAsJsonArray("groupCategories")) {
                if (category.getAsJsonObject().get("id").getAsString().equals(c.param("categoryId"))) {
                    g.info.add("categoryName", category.getAsJsonObject().get("name"));
                }
            }
        }
        if (c.param("avatar") != null) {
            g.info.addProperty("avatar", c.param("avatar"));
            g.info.addProperty("avatarUrl", server.part(Uploads.class).urlOf(c.param("avatar")));
        }
    }

    /** Public clubs (approved, or the caller's own), of the community asked for unless the caller's own, filtered and paged by group id. */
    private synchronized Object listClubs(Call c) throws ApiError {
        Account account = c.userOrNull();
        String keywords = c.param("keywords");
        long anchor = c.param("pageAnchor") == null ? 0 : Long.parseLong(c.param("pageAnchor"));
        List<GroupDTO> page = new ArrayList<>();
        Long next = null;
        for (Group g : groups.values()) {
            boolean approved = !g.info.has("approvalStatus") || g.info.get("approvalStatus").getAsInt() == 2;
            boolean own = account != null && g.members.containsKey(account.id);
            if (g.isPrivate() || !sameClubType(g, c) || g.id() <= anchor || !(approved || own)
                    || (keywords != null && !name(g).contains(keywords))
                    || (!own && c.param("communityId") != null && g.info.has("communityId")
                        && !c.param("communityId").equals(g.info.get("communityId").getAsString()))
                    || (c.param("categoryId") != null && !c.param("categoryId").equals(String.valueOf(g.info.get("categoryId"))))) {
                continue;
            }
            if (page.size() == PAGE) {
                next = page.get(PAGE - 1).getId();
                break;
            }
            page.add(account == null ? server.as(g.info, GroupDTO.class) : dto(g, account));
        }
        return server.make(ListGroupCommandResponse.class, "groups", page, "nextPageAnchor", next);
    }

    private synchronized Object listMembers(Call c) throws ApiError {
        c.user();
        Group g = group(c);
        byte status = c.param("status") == null ? 3 : Byte.parseByte(c.param("status"));
        long anchor = c.param("pageAnchor") == null ? 0 : Long.parseLong(c.param("pageAnchor"));
        String keyword = c.param("keyword");
        List<GroupMemberDTO> page = new ArrayList<>();
        Long next = null;
        for (Map.Entry<Long, Member> e : g.members.entrySet()) {
            if (e.getValue().status != status || e.getKey() <= anchor) {
                continue;
            }
            GroupMemberDTO dto = memberDto(g, e.getKey(), e.getValue());
            if (keyword != null && (dto.getMemberNickName() == null || !dto.getMemberNickName().contains(keyword))) {
                continue;
            }
            if (page.size() == PAGE) {
                next = page.get(PAGE - 1).getMemberId();
                break;
            }
            page.add(dto);
        }
        return server.make(ListMemberCommandResponse.class, "members", page, "nextPageAnchor", next);
    }

    private GroupMemberDTO memberDto(Group g, long uid, Member m) throws ApiError {
        Account account = account(uid);
        return server.make(GroupMemberDTO.class, "memberId", uid, "groupId", g.id(), "groupName", name(g),
                "memberNickName", m.nickName != null ? m.nickName : messaging().nickName(account),
                "memberAvatarUrl", messaging().userInfo(account).getAvatarUrl(),
                "memberRole", m.role, "memberStatus", m.status, "inviterUid", m.inviterUid,
                "guildApplyDTO", m.guildApply == null ? null : server.as(m.guildApply, GuildApplyDTO.class));
    }

    private void join(Group g, long uid, Long inviterUid) {
        Member m = g.members.get(uid);
        if (m == null) {
            m = new Member();
            g.members.put(uid, m);
        }
        m.status = 3;
        m.role = m.role == 4 ? 4 : 7;
        m.inviterUid = inviterUid;
    }

    private void leave(Group g, long uid) throws ApiError {
        member(g, uid);
        g.members.remove(uid);
        if (g.members.isEmpty() && g.info.has("creatorUid")) { // the operator's seeded clubs stay
            groups.remove(g.id());
        }
    }

    /** Private groups take the invited users in at once; a club asks them to accept. */
    private synchronized Object invite(Call c) throws ApiError {
        Account account = c.user();
        Group g = group(c);
        if (!isActive(g, account.id)) {
            throw new ApiError(ERR_STATE, "不是群成员");
        }
        for (int i = 0; c.param("userIds[" + i + "]") != null; i++) {
            long uid = Long.parseLong(c.param("userIds[" + i + "]"));
            Account invitee = account(uid);
            if (isActive(g, uid)) {
                continue;
            }
            if (g.isPrivate()) {
                join(g, uid, account.id);
            } else {
                Member m = new Member();
                m.status = 2;
                m.inviterUid = account.id;
                m.requestText = c.param("invitationText");
                g.members.put(uid, m);
                messaging().notice(invitee, "邀请加入", messaging().nickName(account) + "邀请您加入" + name(g),
                        "zl://group/invite-apply?metaObject=" + metaObject(g, account, m.requestText, null));
            }
        }
        return null;
    }

    private synchronized Object answerInvitation(Call c, boolean accept) throws ApiError {
        Account account = c.user();
        Member m = member(group(c), account.id);
        if (m.status != 2) {
            throw new ApiError(ERR_STATE, "邀请已处理");
        }
        m.status = accept ? (byte) 3 : (byte) 4;
        m.rejectText = accept ? null : c.param("rejectText");
        return null;
    }

    /** A free club takes the user in; otherwise the creator and admins are asked. */
    private synchronized Object requestToJoin(Call c) throws ApiError {
        Account account = c.user();
        Group g = group(c);
        if (isActive(g, account.id)) {
            throw new ApiError(ERR_STATE, "已加入");
        }
        if (g.info.get("joinPolicy").getAsInt() == 0) {
            join(g, account.id, null);
            return null;
        }
        Member m = new Member();
        m.status = 1;
        m.requestText = c.param("requestText");
        if (c.param("organizationName") != null) {
            m.guildApply = new JsonObject();
            for (String field : new String[]{"name", "phone", "email", "organizationName", "registeredCapital", "industryType"}) {
                if (c.param(field) != null) {
                    m.guildApply.addProperty(field, c.param(field));
                }
            }
            if (c.param("avatar") != null) {
                m.guildApply.addProperty("avatarUrl", server.part(Uploads.class).urlOf(c.param("avatar")));
            }
            m.guildApply.addProperty("groupName", name(g));
        }
        g.members.put(account.id, m);
        String meta = metaObject(g, account, m.requestText, m.guildApply);
        for (Map.Entry<Long, Member> e : g.members.entrySet()) {
            if (e.getValue().status == 3 && (e.getValue().role == 4 || e.getValue().role == 5)) {
                messaging().notice(account(e.getKey()), "入会申请", messaging().nickName(account) + "申请加入" + name(g),
                        "zl://group/member-apply?metaObject=" + meta);
            }
        }
        return null;
    }

    private synchronized Object decideRequest(Call c, boolean approve) throws ApiError {
        Group g = group(c);
        requireRole(g, c.user(), 4, 5);
        Member m = member(g, Long.parseLong(c.param("userId")));
        if (m.status != 1) {
            throw new ApiError(ERR_STATE, "申请已处理");
        }
        m.status = approve ? (byte) 3 : (byte) 4;
        m.rejectText = approve ? null : c.param("rejectText");
        messaging().notice(account(Long.parseLong(c.param("userId"))), "入会申请",
                (approve ? "您已加入" : "您的申请未通过：") + name(g) + (approve ? "" : " " + c.param("rejectText")), null);
        return null;
    }

    private synchronized Object inviteToBeAdmin(Call c) throws ApiError {
        Account account = c.user();
        Group g = group(c);
        requireRole(g, account, 4);
        long uid = Long.parseLong(c.param("userId"));
        Member m = member(g, uid);
        m.adminInvite = 2;
        m.adminInviter = account.id;
        messaging().notice(account(uid), "管理员邀请", messaging().nickName(account) + "邀请您成为" + name(g) + "的管理员",
                "zl://group/manager-apply?metaObject=" + metaObject(g, account, c.param("invitationText"), null));
        return null;
    }

    private synchronized Object answerAdminInvitation(Call c, boolean accept) throws ApiError {
        Account account = c.user();
        Member m = member(group(c), account.id);
        if (m.adminInvite != 2) {
            throw new ApiError(ERR_STATE, "邀请已处理");
        }
        m.adminInvite = accept ? (byte) 3 : (byte) 4;
        if (accept) {
            m.role = 5;
        }
        return null;
    }

    /**
     * Status of what the notice carries (as a member status: 2 waiting, 3 agreed, 4 rejected): an
     * invitation the requestor sent the caller (to join, or to be admin), else the requestor's
     * application to join (with the reject reason).
     */
    private synchronized Object requestInfo(Call c) throws ApiError {
        Account caller = c.user();
        long resourceId = Long.parseLong(c.param("resourceId"));
        long requestor = Long.parseLong(c.param("requestorUid"));
        if (!groups.containsKey(resourceId)) {
            return server.part(ContactEndpoints.class).requestInfo(resourceId, requestor);
        }
        Member mine = groups.get(resourceId).members.get(caller.id);
        Member m = groups.get(resourceId).members.get(requestor);
        byte status = m == null ? 0 : m.status;
        String text = m == null ? null : m.rejectText;
        if (mine != null && caller.id != requestor && mine.adminInviter != null && mine.adminInviter == requestor) {
            status = mine.adminInvite;
            text = null;
        } else if (mine != null && caller.id != requestor && mine.inviterUid != null && mine.inviterUid == requestor) {
            status = mine.status;
            text = mine.rejectText;
        }
        return server.make(GetRequestInfoResponse.class, "status", status, "text", text);
    }

    /** The notice's QuestionMetaObject, URL-encoded for the route. */
    private String metaObject(Group g, Account requestor, String text, JsonObject guildApply) {
        JsonObject meta = new JsonObject();
        meta.addProperty("resourceId", g.id());
        meta.addProperty("requestorUid", requestor.id);
        meta.addProperty("requestTime", System.currentTimeMillis());
        meta.addProperty("requestInfo", text);
        meta.addProperty("requestorNickName", messaging().nickName(requestor));
        meta.addProperty("requestorAvatarUrl", messaging().userInfo(requestor).getAvatarUrl());
        meta.addProperty("requestorPhone", requestor.phone);
        if (guildApply != null) {
            meta.addProperty("detailType", 1);
            meta.addProperty("jsonInfo", guildApply.toString());
        }
        return encode(meta.toString());
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The topics of the forums of the user's clubs (of the club type), newest first, paged by position. */
    private synchronized Object userGroupPosts(Call c) throws ApiError {
        Account account = c.user();
        Set<String> forums = new HashSet<>();
        for (Group g : groups.values()) {
            if (!g.isPrivate() && sameClubType(g, c) && isActive(g, account.id)) {
                forums.add(g.info.get("owningForumId").getAsString());
            }
        }
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject t : server.part(ForumEndpoints.class).topics.values()) {
            if (forums.contains(t.get("forumId").getAsString())) {
                topics.add(0, t);
            }
        }
        int from = c.param("pageAnchor") == null ? 0 : Integer.parseInt(c.param("pageAnchor"));
        List<PostDTO> page = new ArrayList<>();
        for (int i = from; i < topics.size() && page.size() < PAGE; i++) {
            page.add(server.as(topics.get(i), PostDTO.class));
        }
        int end = from + page.size();
        return server.make(ListUserGroupPostResponse.class, "posts", page, "nextPageAnchor", end < topics.size() ? (long) end : null);
    }

    private int remainBroadcasts(Group g) {
        long dayStart = System.currentTimeMillis() / 86400000L * 86400000L;
        int today = 0;
        for (JsonObject b : g.broadcasts) {
            today += b.get("createTime").getAsLong() >= dayStart ? 1 : 0;
        }
        return Math.max(0, seed.get("broadcastsPerDay").getAsInt() - today);
    }

    private synchronized Object createBroadcast(Call c) throws ApiError {
        Account account = c.user();
        Group g = find(Long.valueOf(c.param("ownerId")));
        requireRole(g, account, 4, 5);
        if (remainBroadcasts(g) == 0) {
            throw new ApiError(ERR_STATE, "今日广播次数已用完");
        }
        JsonObject b = new JsonObject();
        b.addProperty("broadcastToken", StandInServer.newToken());
        b.addProperty("title", c.param("title"));
        b.addProperty("content", c.param("content"));
        b.addProperty("creatorName", messaging().nickName(account));
        b.addProperty("createTime", System.currentTimeMillis());
        g.broadcasts.add(0, b);
        return server.as(b, BroadcastDTO.class);
    }

    /** Newest first, paged by position. */
    private synchronized Object listBroadcasts(Call c) throws ApiError {
        c.user();
        Group g = find(Long.valueOf(c.param("ownerId")));
        int from = c.param("pageAnchor") == null ? 0 : Integer.parseInt(c.param("pageAnchor"));
        int size = c.param("pageSize") == null ? PAGE : Integer.parseInt(c.param("pageSize"));
        List<BroadcastDTO> page = new ArrayList<>();
        for (int i = from; i < g.broadcasts.size() && page.size() < size; i++) {
            page.add(server.as(g.broadcasts.get(i), BroadcastDTO.class));
        }
        int end = from + page.size();
        return server.make(ListBroadcastsResponse.class, "broadcasts", page, "count", g.broadcasts.size(),
                "nextPageAnchor", end < g.broadcasts.size() ? (long) end : null);
    }
}
