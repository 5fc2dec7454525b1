// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.address.BuildingDTO;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.address.ListNearbyMixCommunitiesCommandResponse;
import com.taltevo.rest.address.ListNearbyMixCommunitiesCommandV2Response;
import com.taltevo.rest.community.CommunityDoc;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.enterprise.SearchEnterpriseCommandResponse;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.family.FamilyMemberDTO;
import com.taltevo.rest.general_approval.GeneralFormDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.namespace.ListCommunityByNamespaceCommandResponse;
import com.taltevo.rest.openapi.UserServiceAddressDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.organization.pm.GetRequestInfoResponse;
import com.taltevo.rest.region.RegionDTO;
import com.taltevo.rest.ui.user.FormSourceDTO;
import com.taltevo.rest.ui.user.GetFamilyButtonStatusResponse;
import com.taltevo.rest.ui.user.GetUserRelatedAddressResponse;
import com.taltevo.rest.ui.user.ListAuthFormsResponse;
import com.taltevo.rest.ui.user.SceneDTO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * Addresses and families: the regions (cities and their districts), community search (by keyword,
 * nearby, hot; all of the namespace), buildings and apartments of the seeded communities, claiming
 * an apartment (the first claimer becomes the family's active member, later ones wait for a member
 * to approve, who gets a notice), leaving, joining by invitation, the family members, a family's
 * scene; the certification forms (applications posted through them) and the "my home" texts of
 * each community; the user's service addresses;
 * company authentication by work email (the company of the mail's domain gets the application)
 * and company search. Seed: seed/address.json (regions, apartments...), core.json (communities),
 * social.json (companies).
 */
public class AddressEndpoints implements StandInServer.Endpoints {

    private static final byte INACTIVE = 0;
    private static final byte WAITING = 1;
    private static final byte ACTIVE = 3;

    private StandInServer server;
    private JsonObject seed;
    private long nextFamilyId = 7001;
    private long nextAddressId = 8001;
    private long nextServiceAddressId = 1;
    private final Map<String, Long> addressIds = new HashMap<>();
    /** Families by address id. */
    public final Map<Long, Family> families = new LinkedHashMap<>();
    private final Map<Long, List<UserServiceAddressDTO>> serviceAddresses = new HashMap<>();
    /** Certification applications posted through a community's form: applicant, form, values by field. */
    public final List<JsonObject> certifications = new ArrayList<>();

    public static class Family {
        public long id;
        public long addressId;
        public long communityId;
        public String building;
        public String apartment;
        /** Members by user id: their status (0 past, 1 waiting for approval, 3 active). */
        public final Map<Long, Byte> members = new LinkedHashMap<>();
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("address");
        server.on("/region/list", c -> regions(null, null, false));
        server.on("/region/listActiveRegion", c -> regions(null, null, true));
        server.on("/region/listRegionByKeyword", c -> regions(null, c.param("keyword"), false));
        server.on("/region/listChildren", c -> regions(Long.valueOf(c.param("parentId")), null, false));
        server.on("/address/searchCommunities", this::searchCommunities);
        server.on("/address/listNearbyCommunities", c -> nearby(c.param("communityType"), c.param("latigtue"), c.param("longitude"), 20));
        server.on("/address/listNearbyMixCommunities", c -> server.make(ListNearbyMixCommunitiesCommandResponse.class,
                "dtos", nearby(c.param("communityType"), c.param("latigtue"), c.param("longitude"), pageSize(c))));
        server.on("/address/listHotCommunities", c -> {
            List<CommunityDTO> hot = new ArrayList<>();
            JsonArray ids = seed.getAsJsonObject("hotCommunities").getAsJsonArray(c.param("communityType"));
            for (int i = 0; ids != null && i < ids.size() && hot.size() < pageSize(c); i++) {
                hot.add(community(ids.get(i).getAsLong()));
            }
            return server.make(ListNearbyMixCommunitiesCommandV2Response.class, "dtos", hot);
        });
        server.on("/namespace/listCommunityByNamespace", c -> {
            c.user();
            List<CommunityDTO> all = new ArrayList<>();
            for (Long id : server.part(CoreEndpoints.class).communities().keySet()) {
                all.add(community(id));
            }
            return server.make(ListCommunityByNamespaceCommandResponse.class, "communities", all);
        });
        server.on("/address/listBuildingsByKeyword", c -> {
            List<BuildingDTO> buildings = new ArrayList<>();
            for (JsonElement b : communityJson(c.param("communityId")).getAsJsonArray("buildings")) {
                String name = b.getAsJsonObject().get("buildingName").getAsString();
                if (matches(name, c.param("keyword"))) {
                    buildings.add(server.make(BuildingDTO.class, "buildingName", name));
                }
            }
            return buildings;
        });
        server.on("/address/listApartmentsByKeyword", c -> {
            List<ApartmentDTO> apartments = new ArrayList<>();
            long communityId = Long.parseLong(c.param("communityId"));
            for (JsonElement a : apartments(communityId, c.param("buildingName"))) {
                if (matches(a.getAsString(), c.param("keyword"))) {
                    apartments.add(server.make(ApartmentDTO.class, "apartmentName", a.getAsString(),
                            "addressId", addressId(communityId, c.param("buildingName"), a.getAsString())));
                }
            }
            return apartments;
        });
        server.on("/address/claimAddress", this::claim);
        server.on("/address/disclaimAddress", c -> {
            Account account = c.user();
            Family f = families.get(Long.valueOf(c.param("addressId")));
            if (f == null || f.members.remove(account.id) == null) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "不是该地址的成员");
            }
            removeScene(account, f);
            return null;
        });
        server.on("/address/deleteHistoryById", c -> {
            Account account = c.user();
            Family f = family(c.param("historyId"));
            if (f.members.get(account.id) == null || f.members.get(account.id) != INACTIVE) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这条记录");
            }
            f.members.remove(account.id);
            return null;
        });
        server.on("/ui/user/getUserRelatedAddresses", c -> {
            Account account = c.user();
            List<OrganizationDTO> organizations = new ArrayList<>();
            for (SceneDTO scene : account.scenes) {
                if ("organization".equals(scene.getEntityType())) {
                    organizations.add(server.gson().fromJson(scene.getEntityContent(), OrganizationDTO.class));
                }
            }
            return server.make(GetUserRelatedAddressResponse.class, "familyList", familiesOf(account),
                    "organizationList", organizations);
        });
        server.on("/family/getUserOwningFamilies", c -> familiesOf(c.user()));
        server.on("/family/get", c -> familyDTO(family(c.param("id")), c.user()));
        server.on("/family/joinFamily", c -> {
            Account account = c.user();
            Family f = family(c.param("id"));
            if (f.members.get(account.id) == null || f.members.get(account.id) == INACTIVE) {
                join(f, account);
            }
            return null;
        });
        server.on("/family/approveMember", c -> decide(c, true));
        server.on("/family/rejectMember", c -> decide(c, false));
        server.on("/family/listFamilyMembers", c -> {
            c.user();
            List<FamilyMemberDTO> members = new ArrayList<>();
            for (Map.Entry<Long, Byte> m : family(c.param("familyId")).members.entrySet()) {
                Account a = server.part(CoreEndpoints.class).account(m.getKey());
                if (m.getValue() == ACTIVE && a != null) {
                    members.add(server.make(FamilyMemberDTO.class, "id", a.id, "memberUid", a.id, "cellPhone", a.phone,
                            "memberName", server.part(MessagingEndpoints.class).nickName(a),
                            "memberAvatarUrl", server.part(MessagingEndpoints.class).userInfo(a).getAvatarUrl()));
                }
            }
            return members;
        });
        final StandInServer.Handler requestInfo = server.handler("/pm/getRequestInfo");
        server.on("/pm/getRequestInfo", c -> {
            Family f = byId(Long.parseLong(c.param("resourceId")));
            if (f == null) {
                return requestInfo.handle(c);
            }
            c.user();
            Byte status = f.members.get(Long.valueOf(c.param("requestorUid")));
            return server.make(GetRequestInfoResponse.class, "status", status == null ? 0 : status);
        });
        server.on("/ui/user/getFamilyButtonStatus", c -> server.as(seed.get("familyButtonStatus"), GetFamilyButtonStatusResponse.class));
        server.on("/ui/user/listAuthForms", c -> {
            Account account = c.user();
            List<FormSourceDTO> forms = new ArrayList<>();
            JsonArray seeded = account.currentCommunityId == null ? null
                    : seed.getAsJsonObject("authForms").getAsJsonArray(String.valueOf(account.currentCommunityId));
            for (int i = 0; seeded != null && i < seeded.size(); i++) {
                forms.add(server.as(seeded.get(i), FormSourceDTO.class));
            }
            return server.make(ListAuthFormsResponse.class, "sourceDto", forms);
        });
        // a community's certification forms are general forms: their template, and a posted one
        // becomes the user's application; other forms are the flow part's
        final StandInServer.Handler template = server.handler("/general_form/getTemplateBySourceId");
        server.on("/general_form/getTemplateBySourceId", c -> {
            JsonObject form = authForm(c.param("sourceId"));
            if (form == null) {
                return template.handle(c);
            }
            c.user();
            List<GeneralFormFieldDTO> fields = new ArrayList<>();
            for (JsonElement f : form.getAsJsonArray("formFields")) {
                fields.add(server.as(f, GeneralFormFieldDTO.class));
            }
            return server.make(GeneralFormDTO.class, "formFields", fields);
        });
        final StandInServer.Handler post = server.handler("/general_form/postGeneralForm");
        server.on("/general_form/postGeneralForm", c -> {
            JsonObject form = authForm(c.param("sourceId"));
            if (form == null) {
                return post.handle(c);
            }
            Account account = c.user();
            JsonObject values = new JsonObject();
            JsonObject cmd = c.command(JsonObject.class);
            for (JsonElement v : cmd.has("values") ? cmd.getAsJsonArray("values") : new JsonArray()) {
                JsonObject value = v.getAsJsonObject();
                String text = value.has("fieldValue") && !value.get("fieldValue").isJsonNull() ? value.get("fieldValue").getAsString() : "";
                if (text.startsWith("{") && JsonParser.parseString(text).getAsJsonObject().has("text")) {
                    text = JsonParser.parseString(text).getAsJsonObject().get("text").getAsString();
                }
                if (!text.isEmpty()) {
                    values.addProperty(value.get("fieldName").getAsString(), text);
                }
            }
            for (JsonElement f : form.getAsJsonArray("formFields")) {
                JsonObject field = f.getAsJsonObject();
                if (field.has("requiredFlag") && field.get("requiredFlag").getAsInt() == 1
                        && !values.has(field.get("fieldName").getAsString())) {
                    throw new ApiError(CoreEndpoints.ERR_INPUT, field.get("fieldDisplayName").getAsString() + "不能为空");
                }
            }
            JsonObject application = new JsonObject();
            application.addProperty("applicant", account.id);
            application.addProperty("form", form.get("name").getAsString());
            application.add("values", values);
            certifications.add(application);
            return null;
        });
        server.on("/user/getUserRelateServiceAddress", c -> serviceAddresses(c.user()));
        server.on("/address/createServiceAddress", c -> {
            Account account = c.user();
            serviceAddresses(account).add(server.make(UserServiceAddressDTO.class, "id", nextServiceAddressId++,
                    "address", c.param("address"), "callPhone", c.param("contactToken"), "userName", c.param("contactName")));
            return null;
        });
        server.on("/address/deleteServiceAddress", c -> {
            Iterator<UserServiceAddressDTO> it = serviceAddresses(c.user()).iterator();
            while (it.hasNext()) {
                if (String.valueOf(it.next().getId()).equals(c.param("id"))) {
                    it.remove();
                    return null;
                }
            }
            throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个地址");
        });
        server.on("/org/listOrganizationsByEmail", c -> {
            c.user();
            List<OrganizationDTO> organizations = new ArrayList<>();
            JsonObject company = companyOfEmail(c.param("email"));
            if (company != null) {
                organizations.add(server.make(OrganizationDTO.class, "id", company.get("id").getAsLong(),
                        "name", company.get("name").getAsString(), "displayName", company.get("name").getAsString(),
                        "communityName", company.get("communityName").getAsString()));
            }
            return organizations;
        });
        server.on("/org/applyForEnterpriseContactByEmail", this::applyByEmail);
        server.on("/enterprise/searchEnterprise", c -> {
            c.user();
            List<EnterpriseDTO> found = new ArrayList<>();
            for (JsonElement e : server.seed("social").getAsJsonArray("companies")) {
                JsonObject company = e.getAsJsonObject();
                if (matches(company.get("name").getAsString(), c.param("keyword")) && c.param("pageAnchor") == null) {
                    found.add(server.make(EnterpriseDTO.class, "id", company.get("id").getAsLong(),
                            "name", company.get("name").getAsString(), "displayName", company.get("name").getAsString(),
                            "communityName", company.get("communityName").getAsString()));
                }
            }
            return server.make(SearchEnterpriseCommandResponse.class, "enterprises", found);
        });
    }

    /** The certification form of some community with this source id, else null. */
    private JsonObject authForm(String sourceId) {
        for (Map.Entry<String, JsonElement> community : seed.getAsJsonObject("authForms").entrySet()) {
            for (JsonElement form : community.getValue().getAsJsonArray()) {
                if (form.getAsJsonObject().get("sourceId").getAsString().equals(sourceId)) {
                    return form.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private int pageSize(Call c) {
        return c.param("pageSize") == null ? 20 : Integer.parseInt(c.param("pageSize"));
    }

    private static boolean matches(String name, String keyword) {
        return keyword == null || name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private List<RegionDTO> regions(Long parentId, String keyword, boolean activeOnly) {
        List<RegionDTO> regions = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("regions")) {
            JsonObject city = e.getAsJsonObject();
            if (parentId != null) {
                if (city.get("id").getAsLong() == parentId) {
                    for (JsonElement child : city.getAsJsonArray("children")) {
                        regions.add(server.as(child, RegionDTO.class));
                    }
                }
            } else if ((!activeOnly || city.get("active").getAsBoolean()) && matches(city.get("name").getAsString(), keyword)) {
                regions.add(server.as(city, RegionDTO.class));
            }
        }
        return regions;
    }

    private JsonObject communityJson(String id) throws ApiError {
        JsonObject c = id == null ? null : server.part(CoreEndpoints.class).communities().get(Long.valueOf(id));
        if (c == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个社区");
        }
        return c;
    }

    private CommunityDTO community(long id) {
        return server.as(server.part(CoreEndpoints.class).communities().get(id), CommunityDTO.class);
    }

    private Object searchCommunities(Call c) {
        List<CommunityDoc> docs = new ArrayList<>();
        if (c.param("pageOffset") != null && Integer.parseInt(c.param("pageOffset")) > 1) {
            return docs;
        }
        for (JsonObject community : server.part(CoreEndpoints.class).communities().values()) {
            if (matches(community.get("name").getAsString(), c.param("keyword"))
                    && (c.param("communityType") == null || community.get("communityType").getAsString().equals(c.param("communityType")))
                    && (c.param("cityId") == null || community.get("cityId").getAsString().equals(c.param("cityId")))) {
                docs.add(server.as(community, CommunityDoc.class));
            }
        }
        return docs;
    }

    /** The communities of the type, nearest first; without a position none. */
    private List<CommunityDTO> nearby(String type, String latitude, String longitude, int max) {
        List<CommunityDTO> found = new ArrayList<>();
        if (latitude == null || longitude == null) {
            return found;
        }
        final double lat = Double.parseDouble(latitude);
        final double lng = Double.parseDouble(longitude);
        final JsonObject locations = seed.getAsJsonObject("communityLocations");
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : server.part(CoreEndpoints.class).communities().entrySet()) {
            if (locations.has(String.valueOf(e.getKey()))
                    && (type == null || e.getValue().get("communityType").getAsString().equals(type))) {
                ids.add(e.getKey());
            }
        }
        ids.sort(Comparator.comparingDouble(id -> {
            JsonArray at = locations.getAsJsonArray(String.valueOf(id));
            return Math.hypot(at.get(0).getAsDouble() - lat, at.get(1).getAsDouble() - lng);
        }));
        for (Long id : ids.subList(0, Math.min(max, ids.size()))) {
            found.add(community(id));
        }
        return found;
    }

    private JsonArray apartments(long communityId, String building) throws ApiError {
        for (JsonElement b : communityJson(String.valueOf(communityId)).getAsJsonArray("buildings")) {
            if (b.getAsJsonObject().get("buildingName").getAsString().equals(building)) {
                JsonArray apartments = seed.getAsJsonObject("apartments").getAsJsonArray(b.getAsJsonObject().get("id").getAsString());
                return apartments == null ? new JsonArray() : apartments;
            }
        }
        throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个楼栋");
    }

    private long addressId(long communityId, String building, String apartment) {
        String key = communityId + "/" + building + "/" + apartment;
        Long id = addressIds.get(key);
        if (id == null) {
            id = nextAddressId++;
            addressIds.put(key, id);
        }
        return id;
    }

    private Family byId(long familyId) {
        for (Family f : families.values()) {
            if (f.id == familyId) {
                return f;
            }
        }
        return null;
    }

    private Family family(String id) throws ApiError {
        Family f = id == null ? null : byId(Long.parseLong(id));
        if (f == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个家庭");
        }
        return f;
    }

    private synchronized Object claim(Call c) throws ApiError {
        Account account = c.user();
        long communityId = Long.parseLong(communityJson(c.param("communityId")).get("id").getAsString());
        String building = c.param("buildingName");
        String apartment = c.param("apartmentName");
        boolean known = false;
        for (JsonElement a : apartments(communityId, building)) {
            known |= a.getAsString().equals(apartment);
        }
        if (!known) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个门牌");
        }
        if (c.param("replacedAddressId") != null) {
            Family old = families.get(Long.valueOf(c.param("replacedAddressId")));
            if (old != null && old.members.remove(account.id) != null) {
                removeScene(account, old);
            }
        }
        if (c.param("historyId") != null) {
            byId(Long.parseLong(c.param("historyId"))).members.remove(account.id);
        }
        return familyDTO(home(account, communityId, building, apartment), account);
    }

    /**
     * The account claims the apartment (as a finished claim leaves it; tests may call it to start
     * from a resident): active in a new family, else waiting for its members.
     */
    public synchronized Family home(Account account, long communityId, String building, String apartment) throws ApiError {
        long addressId = addressId(communityId, building, apartment);
        Family f = families.get(addressId);
        if (f == null) {
            f = new Family();
            f.id = nextFamilyId++;
            f.addressId = addressId;
            f.communityId = communityId;
            f.building = building;
            f.apartment = apartment;
            families.put(addressId, f);
        }
        if (f.members.get(account.id) == null || f.members.get(account.id) == INACTIVE) {
            join(f, account);
        }
        return f;
    }

    /** Active at once in a family without active members; else waiting, and the members are asked. */
    private void join(Family f, Account account) throws ApiError {
        List<Long> active = new ArrayList<>();
        for (Map.Entry<Long, Byte> m : f.members.entrySet()) {
            if (m.getValue() == ACTIVE) {
                active.add(m.getKey());
            }
        }
        f.members.put(account.id, active.isEmpty() ? ACTIVE : WAITING);
        addScene(account, f);
        String name = server.part(MessagingEndpoints.class).nickName(account);
        JsonObject meta = new JsonObject();
        meta.addProperty("resourceId", f.id);
        meta.addProperty("requestorUid", account.id);
        meta.addProperty("requestTime", System.currentTimeMillis());
        meta.addProperty("requestInfo", name + "申请加入" + displayName(f));
        meta.addProperty("requestorNickName", name);
        meta.addProperty("requestorPhone", account.phone);
        for (Long id : active) {
            server.part(MessagingEndpoints.class).notice(server.part(CoreEndpoints.class).account(id), "加入家庭申请",
                    name + "申请加入" + displayName(f), "zl://family/member-apply?metaObject=" + GroupEndpoints.encode(meta.toString()));
        }
    }

    private synchronized Object decide(Call c, boolean approve) throws ApiError {
        Account account = c.user();
        Family f = family(c.param("id"));
        if (f.members.get(account.id) == null || f.members.get(account.id) != ACTIVE) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "没有权限");
        }
        Long uid = Long.valueOf(c.param("memberUid"));
        if (f.members.get(uid) == null || f.members.get(uid) != WAITING) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "申请已处理");
        }
        f.members.put(uid, approve ? ACTIVE : INACTIVE);
        Account member = server.part(CoreEndpoints.class).account(uid);
        if (approve) {
            addScene(member, f);
        } else {
            removeScene(member, f);
        }
        return null;
    }

    private List<FamilyDTO> familiesOf(Account account) {
        List<FamilyDTO> list = new ArrayList<>();
        for (Family f : families.values()) {
            if (f.members.containsKey(account.id)) {
                list.add(familyDTO(f, account));
            }
        }
        return list;
    }

    private String displayName(Family f) {
        return f.building + " " + f.apartment;
    }

    private FamilyDTO familyDTO(Family f, Account viewer) {
        JsonObject c = server.part(CoreEndpoints.class).communities().get(f.communityId);
        long active = 0;
        for (Byte status : f.members.values()) {
            active += status == ACTIVE ? 1 : 0;
        }
        return server.make(FamilyDTO.class, "id", f.id, "addressId", f.addressId, "communityId", f.communityId,
                "communityName", c.get("name").getAsString(), "buildingName", f.building, "apartmentName", f.apartment,
                "displayName", displayName(f), "address", c.get("address").getAsString() + " " + displayName(f),
                "cityId", c.get("cityId").getAsLong(), "cityName", c.get("cityName").getAsString(),
                "memberCount", active, "membershipStatus", f.members.get(viewer.id),
                "feedbackForumId", c.has("feedbackForumId") ? c.get("feedbackForumId").getAsLong() : null);
    }

    private void addScene(Account account, Family f) {
        removeScene(account, f);
        JsonObject c = server.part(CoreEndpoints.class).communities().get(f.communityId);
        account.scenes.add(server.make(SceneDTO.class, "sceneToken", "family-" + f.id, "sceneType", "family",
                "entityType", "family", "entityContent", server.gson().toJson(familyDTO(f, account)),
                "name", displayName(f), "aliasName", displayName(f), "titleName", displayName(f),
                "communityId", f.communityId, "communityName", c.get("name").getAsString(),
                "communityType", c.get("communityType").getAsByte()));
    }

    private void removeScene(Account account, Family f) {
        account.scenes.removeIf(s -> ("family-" + f.id).equals(s.getSceneToken()));
    }

    private List<UserServiceAddressDTO> serviceAddresses(Account account) {
        List<UserServiceAddressDTO> list = serviceAddresses.get(account.id);
        if (list == null) {
            list = new ArrayList<>();
            serviceAddresses.put(account.id, list);
        }
        return list;
    }

    private JsonObject companyOfEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        JsonElement id = at < 0 ? null : seed.getAsJsonObject("companyEmailDomains").get(email.substring(at + 1).toLowerCase(Locale.ROOT));
        if (id != null) {
            for (JsonElement e : server.seed("social").getAsJsonArray("companies")) {
                if (e.getAsJsonObject().get("id").getAsLong() == id.getAsLong()) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The mail is "sent" to the log; the company gets the user's application as if made by hand. */
    private Object applyByEmail(Call c) throws ApiError {
        Account account = c.user();
        JsonObject company = companyOfEmail(c.param("email"));
        if (company == null || !company.get("id").getAsString().equals(c.param("organizationId"))) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "邮箱不属于该公司");
        }
        server.log("verification mail for " + c.param("email") + " to join " + company.get("name").getAsString());
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", c.token());
        params.put("organizationId", c.param("organizationId"));
        params.put("contactName", server.part(MessagingEndpoints.class).nickName(account));
        params.put("contactDescription", c.param("email"));
        server.handler("/org/applyForEnterpriseContact").handle(new Call(server, "/org/applyForEnterpriseContact", params));
        return null;
    }
}
