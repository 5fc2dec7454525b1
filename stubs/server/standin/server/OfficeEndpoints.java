// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltevo.rest.filemanagement.FileCatalogDTO;
import com.taltevo.rest.filemanagement.FileContentDTO;
import com.taltevo.rest.filemanagement.ListFileCatalogResponse;
import com.taltevo.rest.filemanagement.ListFileContentResponse;
import com.taltevo.rest.filemanagement.SearchFileResponse;
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.notice.EnterpriseNoticeAttachmentDTO;
import com.taltevo.rest.notice.EnterpriseNoticeDTO;
import com.taltevo.rest.notice.ListEnterpriseNoticeResponse;
import com.taltevo.rest.notice.UserContactSimpleInfoDTO;
import com.taltevo.rest.organization.OrgAddressDTO;
import com.taltevo.rest.remind.GetRemindCategoryColorsResponse;
import com.taltevo.rest.remind.ListRemindCategoriesResponse;
import com.taltevo.rest.remind.ListRemindResponse;
import com.taltevo.rest.remind.ListSharingPersonsResponse;
import com.taltevo.rest.remind.RemindCategoryDTO;
import com.taltevo.rest.remind.RemindDTO;
import com.taltevo.rest.remind.ShareMemberDTO;
import com.taltevo.rest.remind.SharingPersonDTO;
import com.taltevo.rest.remind.UpdateRemindStatusResponse;
import com.taltevo.rest.ui.user.SceneContactDTO;
import com.taltevo.rest.workReport.ListWorkReportsResponse;
import com.taltevo.rest.workReport.ListWorkReportsValResponse;
import com.taltevo.rest.workReport.WorkReportDTO;
import com.taltevo.rest.workReport.WorkReportValDTO;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer.ApiError;

/**
 * Work reports, enterprise notices, the file manager and reminders (seed/oa.json: the report
 * templates, the notices, the file catalogs with their folders and files, the category colours).
 * Reports go to the receivers their writer picks, who read them; a reminder category shared with
 * colleagues (contact detail ids) shares its reminders with them, and they may subscribe to one.
 */
public class OfficeEndpoints implements StandInServer.Endpoints {

    public static final int ERR_REPORT_DELETED = 10002;

    private StandInServer server;
    private JsonObject seed;
    private final Map<Long, ReportVal> reports = new LinkedHashMap<>();
    private final Map<Long, String> fileUris = new LinkedHashMap<>();
    private final Map<Long, Remind> reminds = new LinkedHashMap<>();
    private final Map<Long, Category> categories = new LinkedHashMap<>();
    private long nextId = 1;

    private static class ReportVal {
        long id;
        long reportId;
        byte reportType;
        long applicant;
        List<Long> receivers = new ArrayList<>();
        long reportTime;
        long createTime = System.currentTimeMillis();
        long updateTime = createTime;
        List<GeneralFormFieldDTO> values = new ArrayList<>();
        final Set<Long> readBy = new HashSet<>();
    }

    private static class Remind {
        long id;
        long owner;
        String description;
        long planDate;
        byte repeatType;
        Long categoryId;
        byte status;
        int order;
        Long trackRemindId;
    }

    private static class Category {
        long id;
        long owner;
        String name;
        String colour;
        int order;
        List<ShareMemberDTO> members = new ArrayList<>();
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("oa");
        for (JsonElement c : seed.getAsJsonArray("fileCatalogs")) {
            for (JsonElement f : c.getAsJsonObject().getAsJsonArray("files")) {
                storeFile(f.getAsJsonObject());
            }
            for (JsonElement folder : c.getAsJsonObject().getAsJsonArray("folders")) {
                for (JsonElement f : folder.getAsJsonObject().getAsJsonArray("files")) {
                    storeFile(f.getAsJsonObject());
                }
            }
        }
        server.on("/workReport/listActiveWorkReports", this::listTemplates);
        server.on("/workReport/getWorkReportValItem", this::reportItem);
        server.on("/workReport/postWorkReportVal", c -> saveReport(c, false));
        server.on("/workReport/updateWorkReportVal", c -> saveReport(c, true));
        server.on("/workReport/listSubmittedWorkReportsVal", c -> listReports(c, false));
        server.on("/workReport/listReceivedWorkReportsVal", c -> listReports(c, true));
        server.on("/workReport/getWorkReportValDetail", this::reportDetail);
        server.on("/workReport/markWorkReportsValReading", c -> {
            long me = c.user().id;
            for (ReportVal r : reports.values()) {
                if (r.receivers.contains(me)) {
                    r.readBy.add(me);
                }
            }
            return null;
        });
        server.on("/workReport/deleteWorkReportVal", this::deleteReport);
        server.on("/enterpriseNotice/listEnterpriseNoticeByUserId", this::listNotices);
        server.on("/enterpriseNotice/getEnterpriseNoticeDetail", c -> {
            c.user();
            for (JsonElement n : seed.getAsJsonArray("notices")) {
                if (n.getAsJsonObject().get("id").getAsString().equals(c.param("id"))) {
                    return notice(n.getAsJsonObject(), true);
                }
            }
            throw new ApiError(CoreEndpoints.ERR_INPUT, "公告不存在");
        });
        server.on("/enterpriseNotice/getCurrentUserContactSimpleInfo", c -> {
            Account account = c.user();
            return server.make(UserContactSimpleInfoDTO.class, "contactName",
                    server.part(MessagingEndpoints.class).nickName(account), "contactToken", account.phone);
        });
        server.on("/fileManagement/listAvailableFileCatalogs", c -> {
            c.user();
            List<FileCatalogDTO> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("fileCatalogs")) {
                list.add(catalog(e.getAsJsonObject()));
            }
            return server.make(ListFileCatalogResponse.class, "catalogs", list);
        });
        // the addresses of the user's company, for the contact field of forms
        server.on("/org/listUserRelatedOrganizationAddresses", c -> {
            c.user();
            List<OrgAddressDTO> list = new ArrayList<>();
            for (JsonElement a : seed.getAsJsonArray("orgAddresses")) {
                list.add(server.as(a, OrgAddressDTO.class));
            }
            return list;
        });
        server.on("/fileManagement/listFileContents", this::listFiles);
        server.on("/fileManagement/searchFiles", this::searchFiles);
        server.on("/remind/getRemindCategoryColors", c -> server.make(GetRemindCategoryColorsResponse.class,
                "colours", seed.getAsJsonArray("remindColors")));
        server.on("/remind/listRemindCategories", c -> server.make(ListRemindCategoriesResponse.class,
                "categories", categoryDtos(c.user().id)));
        server.on("/remind/createOrUpdateRemindCategory", this::saveCategory);
        server.on("/remind/deleteRemindCategory", this::deleteCategory);
        server.on("/remind/batchSortRemindCategories", c -> {
            long me = c.user().id;
            List<Long> ids = ids(c, "sortedRemindCategoryIds");
            for (int i = 0; i < ids.size(); i++) {
                Category category = categories.get(ids.get(i));
                if (category != null && category.owner == me) {
                    category.order = ids.size() - i;
                }
            }
            return null;
        });
        server.on("/remind/createOrUpdateRemind", this::saveRemind);
        server.on("/remind/listSelfReminds", this::listSelf);
        server.on("/remind/listShareReminds", this::listShared);
        server.on("/remind/listSharingPersons", this::sharingPersons);
        server.on("/remind/updateRemindStatus", this::updateStatus);
        server.on("/remind/batchSortReminds", c -> {
            long me = c.user().id;
            List<Long> ids = ids(c, "sortedRemindIds");
            for (int i = 0; i < ids.size(); i++) {
                Remind r = reminds.get(ids.get(i));
                if (r != null && r.owner == me) {
                    r.order = ids.size() - i;
                }
            }
            return null;
        });
        server.on("/remind/getRemindDetail", c -> {
            long me = c.user().id;
            return remindDto(remind(c.param("id")), me);
        });
        server.on("/remind/subscribeShareRemind", this::subscribe);
        server.on("/remind/unSubscribeShareRemind", c -> {
            long me = c.user().id;
            long id = Long.parseLong(c.param("remindId"));
            reminds.values().removeIf(r -> r.owner == me && r.trackRemindId != null && r.trackRemindId == id);
            return null;
        });
    }

    private String name(long userId) {
        Account account = server.part(CoreEndpoints.class).account(userId);
        return account == null ? String.valueOf(userId) : server.part(MessagingEndpoints.class).nickName(account);
    }

    private static List<Long> ids(Call c, String name) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; c.param(name + "[" + i + "]") != null; i++) {
            ids.add(Long.parseLong(c.param(name + "[" + i + "]")));
        }
        return ids;
    }

    // ---- work reports

    private JsonObject template(long reportId) throws ApiError {
        for (JsonElement e : seed.getAsJsonArray("workReports")) {
            if (e.getAsJsonObject().get("reportId").getAsLong() == reportId) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(CoreEndpoints.ERR_INPUT, "汇报未启用，无法编辑");
    }

    private Object listTemplates(Call c) throws ApiError {
        c.user();
        List<WorkReportDTO> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("workReports")) {
            list.add(server.as(e, WorkReportDTO.class));
        }
        return server.make(ListWorkReportsResponse.class, "reports", list);
    }

    private ReportVal report(String id, long me) throws ApiError {
        ReportVal r = id == null ? null : reports.get(Long.valueOf(id));
        if (r == null) {
            throw new ApiError(ERR_REPORT_DELETED, "该汇报已被作者删除");
        }
        if (r.applicant != me && !r.receivers.contains(me)) {
            throw new ApiError(10003, "您无权查看该汇报");
        }
        return r;
    }

    private WorkReportValDTO dto(ReportVal r, long me) throws ApiError {
        List<SceneContactDTO> receivers = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Long id : r.receivers) {
            receivers.add(server.make(SceneContactDTO.class, "userId", id, "contactName", name(id)));
            names.add(name(id));
        }
        return server.make(WorkReportValDTO.class, "reportId", r.reportId, "reportValId", r.id, "reportType", r.reportType,
                "title", template(r.reportId).get("reportName").getAsString(), "applierUserId", r.applicant,
                "applierName", name(r.applicant), "receivers", receivers, "receiverNames", String.join("、", names),
                "reportTime", new Timestamp(r.reportTime), "createTime", new Timestamp(r.createTime),
                "updateTime", new Timestamp(r.updateTime), "values", r.values, "ownerToken", "workReport-" + r.id,
                "readStatus", r.applicant == me || r.readBy.contains(me) ? 1 : 0);
    }

    private synchronized Object reportItem(Call c) throws ApiError {
        long me = c.user().id;
        if (c.param("reportValId") != null) {
            return dto(report(c.param("reportValId"), me), me);
        }
        JsonObject t = template(Long.parseLong(c.param("reportId")));
        List<GeneralFormFieldDTO> fields = new ArrayList<>();
        for (JsonElement f : t.getAsJsonArray("formFields")) {
            fields.add(server.as(f, GeneralFormFieldDTO.class));
        }
        return server.make(WorkReportValDTO.class, "reportId", t.get("reportId").getAsLong(), "reportType",
                t.get("reportType").getAsByte(), "title", t.get("reportName").getAsString(), "values", fields);
    }

    /** A posted value as the form shows it again: text as it is, images with their URLs. */
    private String shown(JsonObject item) {
        if (!item.has("fieldValue")) {
            return null;
        }
        String value = item.get("fieldValue").getAsString();
        try {
            JsonObject json = JsonParser.parseString(value).getAsJsonObject();
            if (json.has("text")) {
                return json.get("text").getAsString();
            }
            if (json.has("uris") && !json.has("urls")) {
                com.google.gson.JsonArray urls = new com.google.gson.JsonArray();
                for (JsonElement uri : json.getAsJsonArray("uris")) {
                    urls.add(server.part(Uploads.class).urlOf(uri.getAsString()));
                }
                json.add("urls", urls);
                return json.toString();
            }
        } catch (RuntimeException e) {
            // not a JSON object: kept as sent
        }
        return value;
    }

    private synchronized Object saveReport(Call c, boolean update) throws ApiError {
        long me = c.user().id;
        JsonObject cmd = c.command(JsonObject.class);
        ReportVal r;
        if (update) {
            r = report(c.param("reportValId"), me);
            if (r.applicant != me) {
                throw new ApiError(10003, "您无权编辑该汇报");
            }
            r.updateTime = System.currentTimeMillis();
        } else {
            r = new ReportVal();
            r.id = nextId++;
            r.applicant = me;
            r.reportId = cmd.get("reportId").getAsLong();
        }
        JsonObject t = template(r.reportId);
        r.reportType = t.get("reportType").getAsByte();
        r.reportTime = cmd.has("reportTime") ? cmd.get("reportTime").getAsLong() : System.currentTimeMillis();
        r.receivers = new ArrayList<>();
        if (cmd.has("receiverIds")) {
            for (JsonElement id : cmd.getAsJsonArray("receiverIds")) {
                r.receivers.add(id.getAsLong());
            }
        }
        if (r.receivers.isEmpty()) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "请设置接收人");
        }
        Map<String, JsonObject> posted = new LinkedHashMap<>();
        if (cmd.has("values")) {
            for (JsonElement v : cmd.getAsJsonArray("values")) {
                posted.put(v.getAsJsonObject().get("fieldName").getAsString(), v.getAsJsonObject());
            }
        }
        r.values = new ArrayList<>();
        for (JsonElement f : t.getAsJsonArray("formFields")) {
            JsonObject field = f.getAsJsonObject().deepCopy();
            JsonObject value = posted.get(field.get("fieldName").getAsString());
            String shown = value == null ? null : shown(value);
            if (field.has("requiredFlag") && field.get("requiredFlag").getAsInt() == 1 && (shown == null || shown.isEmpty())) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, field.get("fieldDisplayName").getAsString() + "不能为空");
            }
            field.addProperty("fieldValue", shown);
            r.values.add(server.as(field, GeneralFormFieldDTO.class));
        }
        reports.put(r.id, r);
        // an update answers nothing (the app reads no response for it)
        return update ? null : dto(r, me);
    }

    private synchronized Object listReports(Call c, boolean received) throws ApiError {
        long me = c.user().id;
        List<Long> appliers = ids(c, "applierIds");
        List<WorkReportValDTO> list = new ArrayList<>();
        for (ReportVal r : reports.values()) {
            boolean mine = received ? r.receivers.contains(me) : r.applicant == me;
            if (!mine || c.param("reportId") != null && Long.parseLong(c.param("reportId")) != r.reportId
                    || !appliers.isEmpty() && !appliers.contains(r.applicant)
                    || c.param("startTime") != null && r.reportTime < Long.parseLong(c.param("startTime"))
                    || c.param("endTime") != null && r.reportTime > Long.parseLong(c.param("endTime"))
                    || "0".equals(c.param("readStatus")) && r.readBy.contains(me)) {
                continue;
            }
            list.add(0, dto(r, me));
        }
        return server.make(ListWorkReportsValResponse.class, "reportVals", list);
    }

    private synchronized Object reportDetail(Call c) throws ApiError {
        long me = c.user().id;
        ReportVal r = report(c.param("reportValId"), me);
        WorkReportValDTO dto = dto(r, me);
        r.readBy.add(me);
        return dto;
    }

    private synchronized Object deleteReport(Call c) throws ApiError {
        long me = c.user().id;
        ReportVal r = report(c.param("reportValId"), me);
        if (r.applicant != me) {
            throw new ApiError(10003, "您无权删除该汇报");
        }
        reports.remove(r.id);
        return null;
    }

    // ---- notices

    private EnterpriseNoticeDTO notice(JsonObject n, boolean detail) {
        List<EnterpriseNoticeAttachmentDTO> attachments = new ArrayList<>();
        for (JsonElement a : n.getAsJsonArray("attachments")) {
            JsonObject att = a.getAsJsonObject();
            String uri = fileUris.computeIfAbsent(-n.get("id").getAsLong() * 100 - att.get("id").getAsLong(), k -> server.part(Uploads.class)
                    .store("file", att.get("name").getAsString(), att.get("text").getAsString().getBytes(StandardCharsets.UTF_8), 0));
            attachments.add(server.make(EnterpriseNoticeAttachmentDTO.class, "id", att.get("id").getAsLong(),
                    "name", att.get("name").getAsString(), "contentUri", uri, "contentUrl", server.part(Uploads.class).urlOf(uri),
                    "size", att.get("text").getAsString().getBytes(StandardCharsets.UTF_8).length));
        }
        return server.make(EnterpriseNoticeDTO.class, "id", n.get("id").getAsLong(), "title", n.get("title").getAsString(),
                "summary", n.get("summary").getAsString(), "content", detail ? n.get("content").getAsString() : null,
                "publisher", n.get("publisher").getAsString(), "secretFlag", n.get("secretFlag").getAsByte(), "status", 1,
                "createTime", Timestamp.valueOf(n.get("createTime").getAsString()), "attachments", attachments);
    }

    private Object listNotices(Call c) throws ApiError {
        c.user();
        int offset = c.param("pageOffset") == null ? 0 : Integer.parseInt(c.param("pageOffset"));
        int size = c.param("pageSize") == null ? 20 : Integer.parseInt(c.param("pageSize"));
        List<EnterpriseNoticeDTO> list = new ArrayList<>();
        int all = seed.getAsJsonArray("notices").size();
        for (int i = offset; i < Math.min(all, offset + size); i++) {
            list.add(notice(seed.getAsJsonArray("notices").get(i).getAsJsonObject(), false));
        }
        return server.make(ListEnterpriseNoticeResponse.class, "dtos", list, "nextPageOffset", offset + size < all ? offset + size : null);
    }

    // ---- files

    private void storeFile(JsonObject f) {
        fileUris.put(f.get("id").getAsLong(), server.part(Uploads.class).store("file", f.get("name").getAsString(),
                f.get("text").getAsString().getBytes(StandardCharsets.UTF_8), 0));
    }

    private FileCatalogDTO catalog(JsonObject c) {
        return server.make(FileCatalogDTO.class, "id", c.get("id").getAsLong(), "name", c.get("name").getAsString(),
                "downloadPermission", c.get("downloadPermission").getAsByte(), "createTime", Timestamp.valueOf(c.get("createTime").getAsString()));
    }

    private FileContentDTO content(long catalogId, Long parentId, JsonObject f, boolean folder) {
        String name = f.get("name").getAsString();
        String uri = folder ? null : fileUris.get(f.get("id").getAsLong());
        return server.make(FileContentDTO.class, "id", f.get("id").getAsLong(), "catalogId", catalogId, "parentId", parentId,
                "name", name, "contentType", folder ? "folder" : "file", "createTime", Timestamp.valueOf(f.get("createTime").getAsString()),
                "contentSuffix", folder ? null : name.substring(name.lastIndexOf('.') + 1),
                "contentUri", uri, "contentUrl", folder ? null : server.part(Uploads.class).urlOf(uri),
                "size", folder ? 0 : f.get("text").getAsString().getBytes(StandardCharsets.UTF_8).length);
    }

    private Object listFiles(Call c) throws ApiError {
        c.user();
        String keywords = c.param("keywords");
        for (JsonElement e : seed.getAsJsonArray("fileCatalogs")) {
            JsonObject catalog = e.getAsJsonObject();
            long catalogId = catalog.get("id").getAsLong();
            if (!String.valueOf(catalogId).equals(c.param("catalogId"))) {
                continue;
            }
            List<FileContentDTO> folders = new ArrayList<>();
            List<FileContentDTO> files = new ArrayList<>();
            JsonObject at = catalog;
            Long parent = null;
            for (JsonElement folder : catalog.getAsJsonArray("folders")) {
                if (folder.getAsJsonObject().get("id").getAsString().equals(c.param("contentId"))) {
                    at = folder.getAsJsonObject();
                    parent = at.get("id").getAsLong();
                }
            }
            if (at == catalog) {
                for (JsonElement folder : catalog.getAsJsonArray("folders")) {
                    if (keywords == null || folder.getAsJsonObject().get("name").getAsString().contains(keywords)) {
                        folders.add(content(catalogId, null, folder.getAsJsonObject(), true));
                    }
                }
            }
            for (JsonElement f : at.getAsJsonArray("files")) {
                if (keywords == null || f.getAsJsonObject().get("name").getAsString().contains(keywords)) {
                    files.add(content(catalogId, parent, f.getAsJsonObject(), false));
                }
            }
            return server.make(ListFileContentResponse.class, "folders", folders, "files", files);
        }
        throw new ApiError(CoreEndpoints.ERR_INPUT, "目录不存在");
    }

    private Object searchFiles(Call c) throws ApiError {
        c.user();
        String keywords = c.param("keywords") == null ? "" : c.param("keywords");
        List<FileCatalogDTO> catalogs = new ArrayList<>();
        List<FileContentDTO> folders = new ArrayList<>();
        List<FileContentDTO> files = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("fileCatalogs")) {
            JsonObject catalog = e.getAsJsonObject();
            long catalogId = catalog.get("id").getAsLong();
            if (catalog.get("name").getAsString().contains(keywords)) {
                catalogs.add(catalog(catalog));
            }
            for (JsonElement f : catalog.getAsJsonArray("files")) {
                if (f.getAsJsonObject().get("name").getAsString().contains(keywords)) {
                    files.add(content(catalogId, null, f.getAsJsonObject(), false));
                }
            }
            for (JsonElement folder : catalog.getAsJsonArray("folders")) {
                JsonObject fo = folder.getAsJsonObject();
                if (fo.get("name").getAsString().contains(keywords)) {
                    folders.add(content(catalogId, null, fo, true));
                }
                for (JsonElement f : fo.getAsJsonArray("files")) {
                    if (f.getAsJsonObject().get("name").getAsString().contains(keywords)) {
                        files.add(content(catalogId, fo.get("id").getAsLong(), f.getAsJsonObject(), false));
                    }
                }
            }
        }
        return server.make(SearchFileResponse.class, "catalogs", catalogs, "folders", folders, "files", files);
    }

    // ---- reminders

    /** My categories, with a default one made the first time. */
    private List<Category> categoriesOf(long owner) {
        List<Category> list = new ArrayList<>();
        for (Category category : categories.values()) {
            if (category.owner == owner) {
                list.add(category);
            }
        }
        if (list.isEmpty()) {
            Category category = new Category();
            category.id = nextId++;
            category.owner = owner;
            category.name = "工作";
            category.colour = seed.getAsJsonArray("remindColors").get(0).getAsString();
            categories.put(category.id, category);
            list.add(category);
        }
        list.sort((a, b) -> b.order - a.order);
        return list;
    }

    private List<RemindCategoryDTO> categoryDtos(long owner) {
        List<RemindCategoryDTO> list = new ArrayList<>();
        for (Category category : categoriesOf(owner)) {
            list.add(server.make(RemindCategoryDTO.class, "id", category.id, "name", category.name, "colour", category.colour,
                    "defaultOrder", category.order, "shareToMembers", category.members,
                    "shareShortDisplay", category.members.isEmpty() ? null : category.members.size() + "人"));
        }
        return list;
    }

    private Category category(String id, long owner) throws ApiError {
        Category category = id == null ? null : categories.get(Long.valueOf(id));
        if (category == null || category.owner != owner) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "分类不存在");
        }
        return category;
    }

    private synchronized Object saveCategory(Call c) throws ApiError {
        long me = c.user().id;
        JsonObject cmd = c.command(JsonObject.class);
        Category category;
        if (c.param("id") != null) {
            category = category(c.param("id"), me);
        } else {
            categoriesOf(me);
            category = new Category();
            category.id = nextId++;
            category.owner = me;
            categories.put(category.id, category);
        }
        category.name = c.param("name");
        category.colour = c.param("colour");
        category.members = new ArrayList<>();
        if (cmd.has("shareToMembers")) {
            for (JsonElement m : cmd.getAsJsonArray("shareToMembers")) {
                category.members.add(server.as(m, ShareMemberDTO.class));
            }
        }
        return null;
    }

    private synchronized Object deleteCategory(Call c) throws ApiError {
        long me = c.user().id;
        Category category = category(c.param("id"), me);
        categories.remove(category.id);
        reminds.values().removeIf(r -> category.id == (r.categoryId == null ? -1 : r.categoryId));
        return null;
    }

    /** Whether the category is shared with the user. */
    private boolean sharedWith(Category category, long userId) {
        for (ShareMemberDTO m : category.members) {
            Long id = m.getSourceId() == null ? null : server.part(ContactEndpoints.class).userIdOfDetail(m.getSourceId());
            if (id != null && id == userId) {
                return true;
            }
        }
        return false;
    }

    private Remind remind(String id) throws ApiError {
        Remind r = id == null ? null : reminds.get(Long.valueOf(id));
        if (r == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "此日程已被删除");
        }
        return r;
    }

    private RemindDTO remindDto(Remind r, long me) {
        Remind shown = r.trackRemindId != null && reminds.containsKey(r.trackRemindId) ? reminds.get(r.trackRemindId) : r;
        Category category = shown.categoryId == null ? null : categories.get(shown.categoryId);
        boolean subscribed = false;
        for (Remind mine : reminds.values()) {
            subscribed |= mine.owner == me && mine.trackRemindId != null && mine.trackRemindId == shown.id;
        }
        return server.make(RemindDTO.class, "id", r.id, "ownerUserId", shown.owner, "contactName", name(shown.owner),
                "planDescription", shown.description, "planDate", shown.planDate, "repeatType", shown.repeatType,
                "remindCategoryId", shown.categoryId, "displayCategoryName", category == null ? null : category.name,
                "displayColour", category == null ? null : category.colour, "status", r.status, "defaultOrder", r.order,
                "trackRemindId", r.trackRemindId, "trackStatus", subscribed ? 1 : 0,
                "shareCount", category == null ? 0 : category.members.size());
    }

    private synchronized Object saveRemind(Call c) throws ApiError {
        long me = c.user().id;
        Remind r;
        if (c.param("id") != null) {
            r = remind(c.param("id"));
            if (r.owner != me) {
                throw new ApiError(GroupEndpoints.ERR_STATE, "没有权限");
            }
        } else {
            r = new Remind();
            r.id = nextId++;
            r.owner = me;
            reminds.put(r.id, r);
        }
        r.description = c.param("planDescription");
        r.planDate = Long.parseLong(c.param("planDate"));
        r.repeatType = c.param("repeatType") == null ? 0 : Byte.parseByte(c.param("repeatType"));
        r.categoryId = c.param("remindCategoryId") == null ? null : category(c.param("remindCategoryId"), me).id;
        return null;
    }

    private List<RemindDTO> reminds(long me, java.util.function.Predicate<Remind> which, String status, String keyword) {
        List<Remind> list = new ArrayList<>();
        for (Remind r : reminds.values()) {
            if (which.test(r) && (status == null || r.status == Byte.parseByte(status))
                    && (keyword == null || remindDto(r, me).getPlanDescription().contains(keyword))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> a.order != b.order ? b.order - a.order : Long.compare(a.planDate, b.planDate));
        List<RemindDTO> dtos = new ArrayList<>();
        for (Remind r : list) {
            dtos.add(remindDto(r, me));
        }
        return dtos;
    }

    private synchronized Object listSelf(Call c) throws ApiError {
        long me = c.user().id;
        String category = c.param("remindCategoryId");
        return server.make(ListRemindResponse.class, "dtos", reminds(me, r -> r.owner == me
                && (category == null || String.valueOf(r.categoryId).equals(category)), c.param("status"), c.param("keyWord")));
    }

    private synchronized Object listShared(Call c) throws ApiError {
        long me = c.user().id;
        long from = Long.parseLong(c.param("shareUserId"));
        return server.make(ListRemindResponse.class, "dtos", reminds(me, r -> r.owner == from && r.trackRemindId == null
                && r.categoryId != null && sharedWith(categories.get(r.categoryId), me), c.param("status"), c.param("keyWord")));
    }

    private synchronized Object sharingPersons(Call c) throws ApiError {
        long me = c.user().id;
        Set<Long> owners = new java.util.LinkedHashSet<>();
        for (Category category : categories.values()) {
            if (category.owner != me && sharedWith(category, me)) {
                owners.add(category.owner);
            }
        }
        List<SharingPersonDTO> persons = new ArrayList<>();
        for (Long owner : owners) {
            persons.add(server.make(SharingPersonDTO.class, "userId", owner, "contractName", name(owner)));
        }
        return server.make(ListSharingPersonsResponse.class, "persons", persons);
    }

    /** Done or to do again; a repeating reminder done gets its next time as a new one. */
    private synchronized Object updateStatus(Call c) throws ApiError {
        long me = c.user().id;
        Remind r = remind(c.param("remindId"));
        if (r.owner != me) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "没有权限");
        }
        r.status = Byte.parseByte(c.param("status"));
        RemindDTO repeat = null;
        if (r.status == 1 && r.repeatType > 0 && r.repeatType <= 4) {
            Remind next = new Remind();
            next.id = nextId++;
            next.owner = me;
            next.description = r.description;
            next.repeatType = r.repeatType;
            next.categoryId = r.categoryId;
            java.time.ZonedDateTime at = Instant.ofEpochMilli(r.planDate).atZone(ZoneId.systemDefault());
            at = r.repeatType == 1 ? at.plusDays(1) : r.repeatType == 2 ? at.plusWeeks(1) : r.repeatType == 3 ? at.plusMonths(1) : at.plusYears(1);
            next.planDate = at.toInstant().toEpochMilli();
            reminds.put(next.id, next);
            repeat = remindDto(next, me);
        }
        return server.make(UpdateRemindStatusResponse.class, "originRemindDTO", remindDto(r, me), "repeatRemindDTO", repeat);
    }

    private synchronized Object subscribe(Call c) throws ApiError {
        long me = c.user().id;
        Remind shared = remind(c.param("remindId"));
        if (shared.categoryId == null || !sharedWith(categories.get(shared.categoryId), me)) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "没有权限");
        }
        for (Remind r : reminds.values()) {
            if (r.owner == me && r.trackRemindId != null && r.trackRemindId == shared.id) {
                return null;
            }
        }
        Remind copy = new Remind();
        copy.id = nextId++;
        copy.owner = me;
        copy.trackRemindId = shared.id;
        copy.description = shared.description;
        copy.planDate = shared.planDate;
        reminds.put(copy.id, copy);
        return null;
    }
}
