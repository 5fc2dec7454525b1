// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.community.BuildingDTO;
import com.taltevo.rest.community.ListBuildingCommandResponse;
import com.taltevo.rest.contract.ContractDTO;
import com.taltevo.rest.contract.ListContractsResponse;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.launchpad.LaunchPadLayoutDTO;
import com.taltevo.rest.organization.OrganizationDetailDTO;
import com.taltevo.rest.techpark.expansion.ApplyEntryResponse;
import com.taltevo.rest.techpark.expansion.BuildingForRentDTO;
import com.taltevo.rest.techpark.expansion.CheckIsLeaseIssuerDTO;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryDTO;
import com.taltevo.rest.techpark.expansion.EnterpriseDetailDTO;
import com.taltevo.rest.techpark.expansion.LeaseProjectDTO;
import com.taltevo.rest.techpark.expansion.LeasePromotionConfigDTO;
import com.taltevo.rest.techpark.expansion.ListBuildingForRentResponse;
import com.taltevo.rest.techpark.expansion.ListEnterpriseApplyEntryResponse;
import com.taltevo.rest.techpark.expansion.ListEnterpriseDetailResponse;
import com.taltevo.rest.techpark.expansion.ListLeaseIssuerBuildingsResponse;
import com.taltevo.rest.techpark.expansion.listLeaseProjectsResponse;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.RequestFieldDTO;
import com.taltevo.rest.yellowPage.AttachmentDTO;
import com.taltevo.rest.yellowPage.GetRequestInfoResponse;
import com.taltevo.rest.yellowPage.ListAttachmentsResponse;
import com.taltevo.rest.yellowPage.RequestInfoDTO;
import com.taltevo.rest.yellowPage.SearchRequestInfoResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDisplayModeDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * Services and leasing: the service alliance (topics, categories, providers, their attachments)
 * and the service applications made with a custom-request form; the park's lease projects,
 * spaces for rent (published, edited and withdrawn by lease issuers), settle-in, viewing and
 * renewal applications and their handling, the companies' contracts; the association home's tabs;
 * the park's enterprises and buildings. The operator's data is in seed/services.json.
 */
public class ServicesEndpoints implements StandInServer.Endpoints {

    private static final int PAGE = 20;

    private StandInServer server;
    private JsonObject seed;
    private long nextId = 1;
    private final Map<Long, JsonObject> providers = new LinkedHashMap<>();
    /** Service applications by id (RequestInfoDTO fields plus uid, type and the form's fields). */
    public final Map<Long, JsonObject> requests = new LinkedHashMap<>();
    /** Spaces for rent by id (BuildingForRentDTO fields plus communityId, issuer). */
    public final Map<Long, JsonObject> forRent = new LinkedHashMap<>();
    /** Settle-in, viewing and renewal applications by id (the command's fields plus status, uid). */
    public final Map<Long, JsonObject> applications = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> attachments = new LinkedHashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("services");
        Uploads uploads = server.part(Uploads.class);
        for (JsonElement e : seed.getAsJsonArray("providers")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            String page = "<html><body><h1>" + p.get("name").getAsString() + "</h1>" + p.get("description").getAsString() + "</body></html>";
            p.addProperty("detailUrl", uploads.urlOf(uploads.store("html", "provider.html", page.getBytes(StandardCharsets.UTF_8), 0)));
            p.addProperty("commentToken", "service-alliance-" + p.get("id").getAsLong());
            providers.put(p.get("id").getAsLong(), p);
        }
        for (JsonElement e : seed.getAsJsonArray("attachments")) {
            JsonObject s = e.getAsJsonObject();
            byte[] data = s.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
            JsonObject a = new JsonObject();
            a.addProperty("name", s.get("name").getAsString());
            a.addProperty("fileSize", data.length);
            a.addProperty("contentUrl", uploads.urlOf(uploads.store("file", s.get("name").getAsString(), data, 0)));
            attachments.computeIfAbsent(s.get("ownerId").getAsLong(), k -> new ArrayList<>()).add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("forRent")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            forRent.put(r.get("id").getAsLong(), r);
        }
        nextId = 1000;

        // The service alliance.
        server.on("/yellowPage/getServiceAlliance", c -> {
            for (JsonElement t : seed.getAsJsonArray("allianceTopics")) {
                if (t.getAsJsonObject().get("type").getAsString().equals(c.param("type"))) {
                    return server.as(t, ServiceAllianceDTO.class);
                }
            }
            return null;
        });
        server.on("/yellowPage/listServiceAllianceCategories", c -> {
            List<ServiceAllianceCategoryDTO> list = new ArrayList<>();
            for (JsonElement t : seed.getAsJsonArray("allianceCategories")) {
                if (t.getAsJsonObject().get("parentId").getAsString().equals(c.param("parentId"))) {
                    list.add(server.as(t, ServiceAllianceCategoryDTO.class));
                }
            }
            return list;
        });
        server.on("/yellowPage/getServiceAllianceDisplayMode", c -> {
            byte mode = 1; // a list, unless the category says otherwise
            for (JsonElement t : seed.getAsJsonArray("allianceCategories")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(c.param("parentId"))) {
                    mode = t.getAsJsonObject().get("displayMode").getAsByte();
                }
            }
            return server.make(ServiceAllianceDisplayModeDTO.class, "displayMode", mode);
        });
        server.on("/yellowPage/ListServiceAllianceEnterprise", c -> {
            String type = c.param("type");
            String parent = c.param("parentId");
            String category = c.param("categoryId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : providers.values()) {
                if ((type == null || type.equals("0") || type.equals(p.get("type").getAsString()))
                        && (parent == null || parent.equals(p.get("parentId").getAsString()) || parent.equals(p.get("categoryId").getAsString()))
                        && (category == null || category.equals(p.get("categoryId").getAsString()))) {
                    list.add(provider(p));
                }
            }
            int from = anchor(c, "nextPageAnchor");
            int size = c.param("pageSize") == null ? PAGE : Integer.parseInt(c.param("pageSize"));
            List<ServiceAllianceDTO> dtos = new ArrayList<>();
            for (JsonObject p : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
                dtos.add(server.as(p, ServiceAllianceDTO.class));
            }
            // a category with a single provider skips straight to its detail
            return server.make(ServiceAllianceListResponse.class, "dtos", dtos, "skipType", (byte) (list.size() == 1 ? 1 : 0),
                    "nextPageAnchor", from + size < list.size() ? (long) (from + size) : null);
        });
        server.on("/yellowPage/listAttachments", c -> {
            List<JsonObject> files = attachments.getOrDefault(Long.valueOf(c.param("ownerId")), new ArrayList<>());
            int from = anchor(c, "pageAnchor");
            int size = c.param("pageSize") == null ? PAGE : Integer.parseInt(c.param("pageSize"));
            List<AttachmentDTO> list = new ArrayList<>();
            for (JsonObject a : files.subList(Math.min(from, files.size()), Math.min(from + size, files.size()))) {
                list.add(server.as(a, AttachmentDTO.class));
            }
            return server.make(ListAttachmentsResponse.class, "attachments", list,
                    "nextPageAnchor", from + size < files.size() ? (long) (from + size) : null);
        });
        server.on("/user/addCustomRequest", this::addRequest);
        server.on("/yellowPage/searchOneselfRequestInfo", c -> {
            Account user = c.user();
            List<RequestInfoDTO> list = new ArrayList<>();
            Long next = null;
            long before = c.param("pageAnchor") == null ? Long.MAX_VALUE : Long.parseLong(c.param("pageAnchor"));
            int size = c.param("pageSize") == null ? PAGE : Integer.parseInt(c.param("pageSize"));
            List<JsonObject> mine = new ArrayList<>(requests.values());
            java.util.Collections.reverse(mine);
            for (JsonObject r : mine) {
                if (r.get("uid").getAsLong() == user.id && r.get("id").getAsLong() < before
                        && (c.param("type") == null || c.param("type").equals(r.get("type").getAsString()))) {
                    if (list.size() == size) {
                        next = list.get(size - 1).getId();
                        break;
                    }
                    list.add(server.as(r, RequestInfoDTO.class));
                }
            }
            return server.make(SearchRequestInfoResponse.class, "dtos", list, "nextPageAnchor", next);
        });
        server.on("/user/getCustomRequestInfo", c -> {
            Account user = c.user();
            JsonObject r = c.param("id") == null ? null : requests.get(Long.valueOf(c.param("id")));
            if (r == null || r.get("uid").getAsLong() != user.id) {
                throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "申请不存在");
            }
            List<RequestFieldDTO> fields = new ArrayList<>();
            for (JsonElement f : r.getAsJsonArray("fields")) {
                fields.add(server.as(f, RequestFieldDTO.class));
            }
            return server.make(GetRequestInfoResponse.class, "createTime", new Timestamp(r.get("createMillis").getAsLong()), "dtos", fields);
        });

        // Leasing and settling in.
        server.on("/techpark/entry/checkIsLeaseIssuer",
                c -> server.make(CheckIsLeaseIssuerDTO.class, "flag", (byte) (issuer(c.user()) ? 1 : 0)));
        server.on("/techpark/entry/getLeasePromotionConfig", c -> server.as(seed.get("leaseConfig"), LeasePromotionConfigDTO.class));
        server.on("/techpark/entry/listLeaseProjects", c -> {
            String keyword = c.param("keyword");
            List<LeaseProjectDTO> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("leaseProjects")) {
                JsonObject p = e.getAsJsonObject();
                if ((c.param("cityId") == null || c.param("cityId").equals(p.get("cityId").getAsString()))
                        && (c.param("areaId") == null || c.param("areaId").equals(p.get("areaId").getAsString()))
                        && (keyword == null || p.get("name").getAsString().contains(keyword))) {
                    list.add(server.as(p, LeaseProjectDTO.class));
                }
            }
            return server.make(listLeaseProjectsResponse.class, "projects", list);
        });
        server.on("/techpark/entry/listForRents", this::listForRents);
        server.on("/techpark/entry/createLeasePromotion", c -> {
            Account user = issuerOf(c);
            JsonObject r = new JsonObject();
            long id = nextId++;
            r.addProperty("id", id);
            r.addProperty("communityId", c.param("communityId") != null ? Long.parseLong(c.param("communityId")) : community(c, user));
            r.addProperty("issuerPhone", user.phone);
            r.addProperty("rentType", c.param("rentType"));
            fill(r, c);
            forRent.put(id, r);
            return server.as(r, BuildingForRentDTO.class);
        });
        server.on("/techpark/entry/updateLeasePromotion", c -> {
            Account user = issuerOf(c);
            JsonObject r = forRent.get(Long.valueOf(c.param("id")));
            if (r == null || !user.phone.equals(r.get("issuerPhone").getAsString())) {
                throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "招租信息不存在");
            }
            fill(r, c);
            return server.as(r, BuildingForRentDTO.class);
        });
        server.on("/techpark/entry/deleteLeasePromotion", c -> {
            Account user = issuerOf(c);
            JsonObject r = forRent.get(Long.valueOf(c.param("id")));
            if (r == null || !user.phone.equals(r.get("issuerPhone").getAsString())) {
                throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "招租信息不存在");
            }
            forRent.remove(r.get("id").getAsLong());
            return null;
        });
        server.on("/techpark/entry/listLeaseIssuerBuildings", c -> {
            issuerOf(c);
            return server.make(ListLeaseIssuerBuildingsResponse.class, "buildings", buildings(community(c, c.user())));
        });
        server.on("/techpark/entry/listLeaseIssuerApartments", c -> {
            issuerOf(c);
            List<AddressDTO> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("buildings")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("id").getAsString().equals(c.param("buildingId"))) {
                    for (JsonElement a : b.getAsJsonArray("apartments")) {
                        JsonObject apt = a.getAsJsonObject();
                        list.add(server.make(AddressDTO.class, "id", apt.get("id").getAsLong(),
                                "apartmentName", apt.get("apartmentName").getAsString(),
                                "buildingName", b.get("buildingName").getAsString(), "buildingId", b.get("id").getAsLong(),
                                "address", b.get("buildingName").getAsString() + "-" + apt.get("apartmentName").getAsString(),
                                "areaSize", apt.get("areaSize").getAsDouble()));
                    }
                }
            }
            return list;
        });
        server.on("/techpark/entry/listLeaseBuildings", c -> {
            long community = c.param("communityId") != null ? Long.parseLong(c.param("communityId")) : community(c, c.user());
            return server.make(ListBuildingCommandResponse.class, "buildings", buildings(community));
        });
        server.on("/techpark/entry/applyEntry", c -> {
            Account user = c.user();
            if (c.param("applyUserName") == null || c.param("contactPhone") == null) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "请填写联系人");
            }
            JsonObject a = server.gson().toJsonTree(c.params).getAsJsonObject();
            long id = nextId++;
            a.addProperty("id", id);
            a.addProperty("uid", user.id);
            a.addProperty("status", 1);
            a.addProperty("createTime", System.currentTimeMillis());
            a.addProperty("applyContact", c.param("contactPhone"));
            JsonObject space = "for_rent".equals(c.param("sourceType")) ? forRent.get(Long.valueOf(c.param("sourceId"))) : null;
            if (space != null) {
                a.add("buildingName", space.get("buildingName"));
                a.add("apartmentName", space.get("apartmentName"));
                a.add("issuerPhone", space.get("issuerPhone"));
            }
            applications.put(id, a);
            return server.make(ApplyEntryResponse.class);
        });
        server.on("/techpark/entry/listEnterpriseApplyEntry", c -> {
            Account user = issuerOf(c);
            List<EnterpriseApplyEntryDTO> list = new ArrayList<>();
            for (JsonObject a : applications.values()) {
                if (a.has("issuerPhone") && user.phone.equals(a.get("issuerPhone").getAsString())) {
                    list.add(0, server.as(a, EnterpriseApplyEntryDTO.class));
                }
            }
            return server.make(ListEnterpriseApplyEntryResponse.class, "entrys", list);
        });
        server.on("/techpark/entry/updateApplyEntryStatus", c -> {
            Account user = issuerOf(c);
            JsonObject a = applications.get(Long.valueOf(c.param("id")));
            if (a == null || !a.has("issuerPhone") || !user.phone.equals(a.get("issuerPhone").getAsString())) {
                throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "申请不存在");
            }
            a.addProperty("status", Byte.parseByte(c.param("status")));
            return null;
        });
        server.on("/contract/listContractsByOraganizationId", c -> {
            c.user();
            List<ContractDTO> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("contracts")) {
                JsonObject k = e.getAsJsonObject();
                if (k.get("organizationId").getAsString().equals(c.param("organizationId"))) {
                    list.add(server.make(ContractDTO.class, "id", k.get("id").getAsLong(),
                            "contractNumber", k.get("contractNumber").getAsString(), "buildings", k.get("buildings"),
                            "contractEndDate", new Date(System.currentTimeMillis() + k.get("endInDays").getAsLong() * 86400000L)));
                }
            }
            return server.make(ListContractsResponse.class, "contracts", list);
        });

        // The association home: the operator's tab layout and its tabs, beside the launchpad's own.
        StandInServer.Handler layout = server.handler("/ui/launchpad/getLastLaunchPadLayoutByScene");
        server.on("/ui/launchpad/getLastLaunchPadLayoutByScene", c -> {
            JsonObject l = seed.getAsJsonObject("associationLayout");
            if (!l.get("name").getAsString().equals(c.param("name"))) {
                return layout.handle(c);
            }
            JsonObject json = new JsonObject();
            json.add("layoutName", l.get("name"));
            json.add("displayName", l.get("displayName"));
            json.add("groups", l.get("groups"));
            return server.make(LaunchPadLayoutDTO.class, "id", l.get("id").getAsLong(), "name", l.get("name").getAsString(),
                    "versionCode", l.get("versionCode").getAsLong(), "layoutJson", json.toString());
        });
        StandInServer.Handler items = server.handler("/ui/launchpad/getLaunchPadItemsByScene");
        server.on("/ui/launchpad/getLaunchPadItemsByScene", c -> {
            if (!"AssociationTabs".equals(c.param("itemGroup"))) {
                return items.handle(c);
            }
            List<LaunchPadItemDTO> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("associationItems")) {
                JsonObject i = e.getAsJsonObject().deepCopy();
                i.addProperty("itemLocation", c.param("itemLocation"));
                list.add(server.as(i, LaunchPadItemDTO.class));
            }
            return server.make(GetLaunchPadItemsCommandResponse.class, "launchPadItems", list);
        });

        // The park's enterprises and buildings.
        server.on("/techpark/entry/listEnterprisesAbstract", this::enterprises);
        server.on("/techpark/entry/listEnterpriseDetails", this::enterprises);
        server.on("/org/getOrganizationDetailFlag", c -> seed.get("organizationDetailFlag").getAsString());
        server.on("/org/getOrganizationDetailById", c -> {
            JsonObject e = enterprise(c.param("id"));
            if (e == null) {
                throw new ApiError(ForumEndpoints.ERR_NOT_FOUND, "企业不存在");
            }
            return server.make(OrganizationDetailDTO.class, "name", e.get("enterpriseName").getAsString(),
                    "address", e.get("address").getAsString(), "description", e.get("description").getAsString(),
                    "contact", e.get("contact").getAsString(), "accountPhone", e.get("accountPhone").getAsString(),
                    "website", e.has("website") ? e.get("website").getAsString() : null);
        });
        server.on("/community/listBuildings", c -> {
            long community = c.param("communityId") != null ? Long.parseLong(c.param("communityId")) : community(c, c.user());
            return server.make(ListBuildingCommandResponse.class, "buildings", buildings(community));
        });
    }

    private static int anchor(Call c, String name) {
        return c.param(name) == null ? 0 : Integer.parseInt(c.param(name));
    }

    private long community(Call c, Account user) {
        return community(server, c.param("sceneToken"), user);
    }

    /** The community of the scene (a community or one of the user's families and companies), else the user's current one. */
    static long community(StandInServer server, String sceneToken, Account user) {
        sceneToken = sceneToken == null || sceneToken.isEmpty() ? null : sceneToken;
        Long id = server.part(CoreEndpoints.class).communityOfScene(sceneToken);
        if (id == null && user != null) {
            id = sceneToken == null ? user.currentCommunityId : null;
            for (SceneDTO scene : user.scenes) {
                if (id == null && (sceneToken == null || scene.getSceneToken().equals(sceneToken))) {
                    id = scene.getCommunityId();
                }
            }
            if (id == null) {
                id = user.currentCommunityId;
            }
        }
        return id != null ? id : 0;
    }

    private JsonObject provider(JsonObject p) {
        JsonObject v = p.deepCopy();
        List<JsonObject> comments = server.part(ForumEndpoints.class).comments.get(p.get("commentToken").getAsString());
        v.addProperty("commentCount", comments == null ? 0 : comments.size());
        return v;
    }

    private Object addRequest(Call c) throws ApiError {
        Account user = c.user();
        JsonArray template = seed.getAsJsonObject("requestTemplates").getAsJsonArray(c.param("templateType"));
        JsonObject form = server.gson().fromJson(c.param("requestJson"), JsonObject.class);
        if (template == null || form == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "无效的申请");
        }
        JsonArray fields = new JsonArray();
        for (JsonElement t : template) {
            String key = t.getAsJsonObject().get("key").getAsString();
            JsonObject f = new JsonObject();
            f.addProperty("fieldName", t.getAsJsonObject().get("label").getAsString());
            f.addProperty("fieldValue", form.has(key) ? form.get(key).getAsString() : "");
            f.addProperty("fieldContentType", "text");
            fields.add(f);
        }
        JsonObject provider = c.param("serviceAllianceId") == null ? null : providers.get(Long.valueOf(c.param("serviceAllianceId")));
        JsonObject r = new JsonObject();
        long id = nextId++;
        long now = System.currentTimeMillis();
        r.addProperty("id", id);
        r.addProperty("uid", user.id);
        r.addProperty("type", c.param("type"));
        r.addProperty("templateType", c.param("templateType"));
        r.addProperty("createMillis", now);
        r.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
        r.add("creatorName", form.get("name"));
        r.add("creatorMobile", form.get("mobile"));
        r.add("creatorOrganization", form.get("organizationName"));
        r.addProperty("serviceOrganization", provider == null ? null : provider.get("name").getAsString());
        r.add("fields", fields);
        requests.put(id, r);
        return null;
    }

    private boolean issuer(Account user) {
        for (JsonElement phone : seed.getAsJsonArray("leaseIssuers")) {
            if (phone.getAsString().equals(user.phone)) {
                return true;
            }
        }
        return false;
    }

    private Account issuerOf(Call c) throws ApiError {
        Account user = c.user();
        if (!issuer(user)) {
            throw new ApiError(403, "不是招租发布者");
        }
        return user;
    }

    private void fill(JsonObject r, Call c) {
        for (String k : new String[]{"buildingName", "rentAreas", "contacts", "contactPhone", "description", "orientation",
                "houseResourceType"}) {
            if (c.param(k) != null) {
                r.addProperty(k, c.param(k));
            }
        }
        for (String k : new String[]{"buildingId", "addressId", "enterTime"}) {
            if (c.param(k) != null) {
                r.addProperty(k, Long.parseLong(c.param(k)));
            }
        }
        if (c.param("rentAmount") != null) {
            r.addProperty("rentAmount", new BigDecimal(c.param("rentAmount")));
        }
        if (c.param("posterUri") != null) {
            r.addProperty("posterUrl", server.part(Uploads.class).urlOf(c.param("posterUri")));
        }
        JsonArray attached = new JsonArray();
        for (int i = 0; c.param("attachments[" + i + "].contentUri") != null; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("contentUri", c.param("attachments[" + i + "].contentUri"));
            a.addProperty("contentUrl", server.part(Uploads.class).urlOf(c.param("attachments[" + i + "].contentUri")));
            attached.add(a);
        }
        if (attached.size() > 0) {
            r.add("attachments", attached);
        }
        if (r.has("addressId")) {
            for (JsonElement e : seed.getAsJsonArray("buildings")) {
                for (JsonElement apt : e.getAsJsonObject().getAsJsonArray("apartments")) {
                    if (apt.getAsJsonObject().get("id").getAsLong() == r.get("addressId").getAsLong()) {
                        r.add("apartmentName", apt.getAsJsonObject().get("apartmentName"));
                    }
                }
            }
        }
    }

    private static BigDecimal decimal(String s) {
        return s == null ? null : new BigDecimal(s);
    }

    private Object listForRents(Call c) throws ApiError {
        c.user();
        BigDecimal minArea = decimal(c.param("startRentArea"));
        BigDecimal maxArea = decimal(c.param("endRentArea"));
        BigDecimal minAmount = decimal(c.param("startRentAmount"));
        BigDecimal maxAmount = decimal(c.param("endRentAmount"));
        // the wanted types and a listing's types are JSON arrays of codes: a listing of any wanted type matches
        JsonArray types = c.param("houseResourceType") == null ? null : server.gson().fromJson(c.param("houseResourceType"), JsonArray.class);
        Account by = c.param("userId") == null ? null : server.part(CoreEndpoints.class).account(Long.parseLong(c.param("userId")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : forRent.values()) {
            BigDecimal area = new BigDecimal(r.get("rentAreas").getAsString());
            BigDecimal amount = r.has("rentAmount") ? r.get("rentAmount").getAsBigDecimal() : BigDecimal.ZERO;
            boolean typed = types == null;
            for (JsonElement t : r.has("houseResourceType") && !typed ? server.gson().fromJson(r.get("houseResourceType").getAsString(), JsonArray.class) : new JsonArray()) {
                typed |= types.contains(t);
            }
            if ((c.param("communityId") == null || c.param("communityId").equals(r.get("communityId").getAsString()))
                    && (minArea == null || area.compareTo(minArea) >= 0) && (maxArea == null || area.compareTo(maxArea) <= 0)
                    && (minAmount == null || amount.compareTo(minAmount) >= 0) && (maxAmount == null || amount.compareTo(maxAmount) <= 0)
                    && typed && (c.param("userId") == null || by != null && by.phone.equals(r.get("issuerPhone").getAsString()))) {
                list.add(0, r);
            }
        }
        int from = anchor(c, "pageAnchor");
        List<BuildingForRentDTO> dtos = new ArrayList<>();
        for (JsonObject r : list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()))) {
            dtos.add(server.as(r, BuildingForRentDTO.class));
        }
        return server.make(ListBuildingForRentResponse.class, "dtos", dtos,
                "nextPageAnchor", from + PAGE < list.size() ? (long) (from + PAGE) : null);
    }

    /** The community's buildings: the operator's (core seed) and those with lease apartments. */
    private List<BuildingDTO> buildings(long community) {
        List<BuildingDTO> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        JsonObject c = server.part(CoreEndpoints.class).communities().get(community);
        JsonArray all = new JsonArray();
        if (c != null && c.has("buildings")) {
            all.addAll(c.getAsJsonArray("buildings"));
        }
        for (JsonElement e : seed.getAsJsonArray("buildings")) {
            if (e.getAsJsonObject().get("communityId").getAsLong() == community) {
                all.add(e);
            }
        }
        for (JsonElement e : all) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (!ids.contains(id)) {
                ids.add(id);
                list.add(server.make(BuildingDTO.class, "id", Long.valueOf(id),
                        "buildingName", e.getAsJsonObject().get("buildingName").getAsString()));
            }
        }
        return list;
    }

    private JsonObject enterprise(String id) {
        for (JsonElement e : seed.getAsJsonArray("enterprises")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Object enterprises(Call c) throws ApiError {
        long community = c.param("communityId") != null ? Long.parseLong(c.param("communityId")) : community(c, c.user());
        String building = c.param("buildingName");
        List<EnterpriseDetailDTO> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("enterprises")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("communityId").getAsLong() == community
                    && (building == null || building.equals(o.get("buildingName").getAsString()))) {
                String name = o.get("enterpriseName").getAsString();
                list.add(server.make(EnterpriseDetailDTO.class, "id", o.get("id").getAsLong(), "enterpriseName", name,
                        "address", o.get("address").getAsString(), "initial", name.substring(0, 1).toUpperCase()));
            }
        }
        return server.make(ListEnterpriseDetailResponse.class, "details", list);
    }
}
