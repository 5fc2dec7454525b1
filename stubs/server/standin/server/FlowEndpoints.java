// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltevo.rest.flow.FlowButtonDTO;
import com.taltevo.rest.flow.FlowCaseBriefDTO;
import com.taltevo.rest.flow.FlowCaseDTO;
import com.taltevo.rest.flow.FlowCaseDetailDTOV2;
import com.taltevo.rest.flow.FlowCaseEntity;
import com.taltevo.rest.flow.FlowCaseEntityType;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.FlowCaseStatus;
import com.taltevo.rest.flow.FlowCaseTrackDTO;
import com.taltevo.rest.flow.FlowEvaluateDTO;
import com.taltevo.rest.flow.FlowEvaluateResultDTO;
import com.taltevo.rest.flow.FlowEventLogDTO;
import com.taltevo.rest.flow.FlowLaneLogDTO;
import com.taltevo.rest.flow.FlowNodeDTO;
import com.taltevo.rest.flow.FlowOperateLogDTO;
import com.taltevo.rest.flow.FlowServiceTypeDTO;
import com.taltevo.rest.flow.FlowStepType;
import com.taltevo.rest.flow.FlowSubjectDTO;
import com.taltevo.rest.flow.FlowUserSelectionDTO;
import com.taltevo.rest.flow.ListFlowServiceTypeResponse;
import com.taltevo.rest.flow.ListFlowUserSelectionResponse;
import com.taltevo.rest.flow.ListNextBranchesResponse;
import com.taltevo.rest.flow.ListSelectUsersResponse;
import com.taltevo.rest.flow.SearchFlowCaseResponse;
import com.taltevo.rest.flow.SearchFlowOperateLogResponse;
import com.taltevo.rest.general_approval.GeneralApprovalDTO;
import com.taltevo.rest.general_approval.GeneralFormDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldType;
import com.taltevo.rest.general_approval.ListGeneralApprovalResponse;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer.ApiError;

/**
 * Flow cases and the general approvals that start them. The operator's approvals (seed/oa.json
 * "generalApprovals": name, form fields, approvers as phones by level, people copied) give the
 * forms; a posted form becomes a case of its module waiting for the first level. A processor
 * agrees (the case moves to the next level, to the handlers picked if any, or ends), rejects
 * (ends), transfers, or comments with a postscript; the applicant urges, withdraws, deletes and,
 * once the case ended, evaluates it. Button ids are case id * 100 + step, so a button names its case.
 */
public class FlowEndpoints implements StandInServer.Endpoints {

    public static final int ERR_STEP = 10008;
    public static final int ERR_URGED = 10010;

    private static final FlowStepType[] STEPS = {FlowStepType.APPROVE_STEP, FlowStepType.REJECT_STEP,
            FlowStepType.TRANSFER_STEP, FlowStepType.COMMENT_STEP, FlowStepType.REMINDER_STEP, FlowStepType.ABSORT_STEP,
            FlowStepType.EVALUATE_STEP};
    private static final String[] STEP_NAMES = {"同意", "驳回", "转交", "评论", "催办", "撤销", "评价"};

    private StandInServer server;
    private JsonObject seed;
    private final Map<Long, FlowCase> cases = new LinkedHashMap<>();
    private final List<Subject> subjects = new ArrayList<>();
    private long nextCase = 1;

    private static class Subject {
        String content;
        List<String> images;
    }

    private static class Lane {
        String name;
        final List<FlowEventLogDTO> logs = new ArrayList<>();
    }

    private static class Operation {
        long userId;
        long time;
        String content;
    }

    private static class FlowCase {
        long id;
        long moduleId;
        String moduleName;
        String title;
        String content;
        long applicant;
        long createTime = System.currentTimeMillis();
        byte status = FlowCaseStatus.PROCESS.getCode();
        long stepCount = 1;
        List<List<Long>> levels = new ArrayList<>();
        int level;
        List<Long> current = new ArrayList<>();
        final List<Long> supervisors = new ArrayList<>();
        final Set<Long> actors = new LinkedHashSet<>();
        final List<Operation> operations = new ArrayList<>();
        final List<FlowCaseEntity> entities = new ArrayList<>();
        final List<Lane> lanes = new ArrayList<>();
        List<FlowEvaluateResultDTO> evaluation;
        boolean rejected;
        /** Set by the part that opened the case: its business object (JSON) and the node's parameters (JSON). */
        String customObject;
        String nodeParams;
        /** The branches (nodeName, approvers) the last approver picks one of; null: none, or already picked. */
        JsonArray branches;
        /** Who urged the case on which day (one urge a day each). */
        final Map<Long, Long> urged = new LinkedHashMap<>();
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("oa");
        server.on("/general_approval/listAvailableGeneralApprovals", this::listApprovals);
        server.on("/general_form/getTemplateBySourceId", c -> {
            c.user();
            JsonObject approval = approval(c.param("sourceId"));
            List<GeneralFormFieldDTO> fields = new ArrayList<>();
            for (JsonElement f : approval.getAsJsonArray("formFields")) {
                fields.add(server.as(f, GeneralFormFieldDTO.class));
            }
            return server.make(GeneralFormDTO.class, "formFields", fields);
        });
        server.on("/general_form/postGeneralForm", this::postForm);
        server.on("/flow/searchFlowCases", this::search);
        server.on("/flow/searchFlowOperateLogs", this::operateLogs);
        server.on("/flow/getFlowCaseDetailByIdV2", c -> detail(flowCase(c.param("flowCaseId")), c.user().id));
        server.on("/flow/getFlowCaseBrief", this::brief);
        server.on("/flow/getFlowCaseTrack", c -> {
            c.user();
            return server.make(FlowCaseTrackDTO.class, "lanes", lanes(flowCase(c.param("flowCaseId"))));
        });
        server.on("/flow/fireButton", this::fire);
        server.on("/flow/deleteFlowCase", this::delete);
        server.on("/flow/listButtonProcessorSelections", this::selections);
        server.on("/flow/listSelectUsers", c -> {
            c.user();
            return server.make(ListSelectUsersResponse.class, "users", new ArrayList<>());
        });
        server.on("/flow/listNextBranches", c -> {
            c.user();
            FlowCase fc = flowCase(c.param("flowCaseId"));
            List<FlowNodeDTO> nodes = new ArrayList<>();
            for (int i = 0; fc.branches != null && i < fc.branches.size(); i++) {
                nodes.add(server.make(FlowNodeDTO.class, "id", i + 1,
                        "nodeName", fc.branches.get(i).getAsJsonObject().get("nodeName").getAsString()));
            }
            return server.make(ListNextBranchesResponse.class, "nodes", nodes);
        });
        server.on("/flow/getEvaluateInfo", this::evaluateInfo);
        server.on("/flow/postEvaluate", this::postEvaluate);
        server.on("/flow/getSubjectById", c -> {
            c.user();
            int id = Integer.parseInt(c.param("subjectId"));
            if (id < 1 || id > subjects.size()) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "数据不存在");
            }
            Subject s = subjects.get(id - 1);
            return server.make(FlowSubjectDTO.class, "content", s.content, "images", s.images);
        });
        server.on("/flow/listFlowServiceTypes", c -> {
            c.user();
            List<FlowServiceTypeDTO> types = new ArrayList<>();
            for (JsonElement f : seed.getAsJsonArray("flows")) {
                types.add(server.make(FlowServiceTypeDTO.class, "serviceName", f.getAsJsonObject().get("serviceType").getAsString()));
            }
            return server.make(ListFlowServiceTypeResponse.class, "serviceTypes", types);
        });
    }

    private Account account(long id) {
        return server.part(CoreEndpoints.class).account(id);
    }

    private String name(long userId) {
        Account account = account(userId);
        return account == null ? String.valueOf(userId) : server.part(MessagingEndpoints.class).nickName(account);
    }

    /** The accounts of these phones that have signed up. */
    private List<Long> users(JsonArray phones) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement phone : phones) {
            Account account = server.part(CoreEndpoints.class).account(phone.getAsString());
            if (account != null) {
                ids.add(account.id);
            }
        }
        return ids;
    }

    private JsonObject approval(String id) throws ApiError {
        for (JsonElement e : seed.getAsJsonArray("generalApprovals")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(CoreEndpoints.ERR_INPUT, "表单不存在");
    }

    private Object listApprovals(Call c) throws ApiError {
        c.user();
        List<GeneralApprovalDTO> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("generalApprovals")) {
            JsonObject a = e.getAsJsonObject();
            list.add(server.make(GeneralApprovalDTO.class, "id", a.get("id").getAsLong(),
                    "approvalName", a.get("approvalName").getAsString(), "ownerId", c.param("ownerId") == null ? null : Long.valueOf(c.param("ownerId"))));
        }
        return server.make(ListGeneralApprovalResponse.class, "dtos", list);
    }

    /** The posted values by field name. */
    private static Map<String, JsonObject> values(JsonArray items) {
        Map<String, JsonObject> values = new LinkedHashMap<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).isJsonObject()) {
                values.put(items.get(i).getAsJsonObject().get("fieldName").getAsString(), items.get(i).getAsJsonObject());
            }
        }
        return values;
    }

    /** The posted value as a JSON object (images, files, contacts...), or null. */
    private static JsonObject object(String value) {
        try {
            JsonElement json = JsonParser.parseString(value);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** These members of a value, those it has, as text joined by the separator (a list's items by "、"). */
    private static String join(JsonObject json, String separator, String... names) {
        List<String> parts = new ArrayList<>();
        for (String name : names) {
            JsonElement member = json == null ? null : json.get(name);
            List<String> items = new ArrayList<>();
            if (member != null && member.isJsonArray()) {
                member.getAsJsonArray().forEach(e -> items.add(e.getAsString()));
            } else if (member != null && member.isJsonPrimitive()) {
                items.add(member.getAsString());
            }
            String part = String.join("、", items);
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return String.join(separator, parts);
    }

    private FlowCaseEntity entity(FlowCaseEntityType type, String key, String value) {
        return server.make(FlowCaseEntity.class, "entityType", type.getCode(), "key", key, "value", value);
    }

    /**
     * The rows of a field's posted value in the case, of the entity types the case view draws: a
     * picture row per image, the files, text for a contact, an attendance request or an abnormal
     * punch, and for a sub-form each entry's number followed by its fields.
     */
    private void addEntities(List<FlowCaseEntity> entities, JsonObject field, JsonObject item) {
        String key = field.get("fieldDisplayName").getAsString();
        String text = item == null ? "" : text(item);
        JsonObject json = object(text);
        switch (GeneralFormFieldType.fromCode(field.get("fieldType").getAsString())) {
            case IMAGE:
                JsonArray uris = json != null && json.has("uris") ? json.getAsJsonArray("uris") : new JsonArray();
                for (JsonElement uri : uris) {
                    entities.add(entity(FlowCaseEntityType.IMAGE, key, server.part(Uploads.class).urlOf(uri.getAsString())));
                }
                if (uris.isEmpty()) {
                    entities.add(entity(FlowCaseEntityType.IMAGE, key, null));
                }
                break;
            case FILE:
                entities.add(entity(FlowCaseEntityType.FILE, key, text));
                break;
            case SUBFORM:
                JsonArray forms = json != null && json.has("forms") ? json.getAsJsonArray("forms") : new JsonArray();
                JsonArray subFields = object(field.get("fieldExtra").getAsString()).getAsJsonArray("formFields");
                for (int i = 0; i < forms.size(); i++) {
                    entities.add(entity(FlowCaseEntityType.LIST, key, String.valueOf(i + 1)));
                    Map<String, JsonObject> entry = values(forms.get(i).getAsJsonObject().getAsJsonArray("values"));
                    for (JsonElement sub : subFields) {
                        addEntities(entities, sub.getAsJsonObject(), entry.get(sub.getAsJsonObject().get("fieldName").getAsString()));
                    }
                }
                if (forms.isEmpty()) {
                    entities.add(entity(FlowCaseEntityType.LIST, key, ""));
                }
                break;
            case CONTACT:
                entities.add(entity(FlowCaseEntityType.MULTI_LINE, key,
                        join(json, "\n", "contactName", "contactNumber", "enterpriseName", "addresses")));
                break;
            case ASK_FOR_LEAVE:
            case BUSINESS_TRIP:
            case OVERTIME:
            case GO_OUT:
                entities.add(entity(FlowCaseEntityType.MULTI_LINE, key, join(json, "\n", "restName", "startTime", "endTime", "duration")));
                break;
            case ABNORMAL_PUNCH:
                entities.add(entity(FlowCaseEntityType.LIST, key, join(json, " ", "abnormalDate", "abnormalItem")));
                break;
            case MULTI_LINE_TEXT:
                entities.add(entity(FlowCaseEntityType.MULTI_LINE, key, text));
                break;
            default:
                entities.add(entity(FlowCaseEntityType.LIST, key, text));
                break;
        }
    }

    /** The text of a posted value: the "text" of a text value, else the value as sent. */
    private static String text(JsonObject item) {
        if (!item.has("fieldValue") || item.get("fieldValue").isJsonNull()) {
            return "";
        }
        String value = item.get("fieldValue").getAsString();
        try {
            JsonElement json = JsonParser.parseString(value);
            if (json.isJsonObject() && json.getAsJsonObject().has("text")) {
                return json.getAsJsonObject().get("text").getAsString();
            }
        } catch (RuntimeException e) {
            // not JSON: shown as sent
        }
        return value;
    }

    /**
     * A case another part opens for its module (a car to let out, a reservation to approve),
     * waiting for the processors (none: the case is only a record). Returns the case id.
     */
    public synchronized long openCase(long moduleId, String moduleName, String title, String content, long applicant,
                                      List<Long> processors) {
        FlowCase fc = new FlowCase();
        fc.moduleId = moduleId;
        fc.moduleName = moduleName;
        fc.title = title;
        fc.content = content;
        fc.applicant = applicant;
        fc.levels.add(new ArrayList<>(processors));
        fc.current = new ArrayList<>(processors);
        fc.id = nextCase++;
        lane(fc, "发起申请").logs.add(event(fc, name(applicant) + " 提交申请", null));
        lane(fc, "审批 1");
        cases.put(fc.id, fc);
        return fc.id;
    }

    /**
     * The part that opened the case moves it to a node of its own (the approvers are done; the
     * applicant acts next, e.g. pays): the case's business object and the node's parameters.
     */
    public synchronized void toNode(long caseId, String laneName, String customObject, String nodeParams) {
        FlowCase fc = cases.get(caseId);
        fc.customObject = customObject;
        fc.nodeParams = nodeParams;
        fc.current = new ArrayList<>();
        if (!fc.lanes.get(fc.lanes.size() - 1).name.equals(laneName)) {
            lane(fc, laneName);
        }
    }

    /** The part that opened the case ends it (its business is done). */
    public synchronized void complete(long caseId) {
        finish(cases.get(caseId), FlowCaseStatus.FINISHED.getCode(), "已完成");
    }

    /** How a case opened by another part ended: null while in process, true approved, false rejected or withdrawn. */
    public synchronized Boolean outcome(long caseId) {
        FlowCase fc = cases.get(caseId);
        if (fc == null || fc.status == FlowCaseStatus.PROCESS.getCode()) {
            return null;
        }
        return fc.status == FlowCaseStatus.FINISHED.getCode() && !fc.rejected;
    }

    private synchronized Object postForm(Call c) throws ApiError {
        Account account = c.user();
        JsonObject approval = approval(c.param("sourceId"));
        JsonObject cmd = c.command(JsonObject.class);
        Map<String, JsonObject> values = values(cmd.getAsJsonArray("values"));
        FlowCase fc = new FlowCase();
        fc.moduleId = approval.get("moduleId").getAsLong();
        fc.moduleName = "审批";
        fc.title = approval.get("approvalName").getAsString();
        fc.applicant = account.id;
        for (JsonElement f : approval.getAsJsonArray("formFields")) {
            JsonObject field = f.getAsJsonObject();
            JsonObject value = values.get(field.get("fieldName").getAsString());
            String text = value == null ? "" : text(value);
            if (field.has("requiredFlag") && field.get("requiredFlag").getAsInt() == 1 && text.isEmpty()) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, field.get("fieldDisplayName").getAsString() + "不能为空");
            }
            addEntities(fc.entities, field, value);
        }
        fc.content = fc.entities.isEmpty() ? "" : fc.entities.get(0).getKey() + ": " + fc.entities.get(0).getValue();
        for (JsonElement level : approval.getAsJsonArray("approvers")) {
            fc.levels.add(users(level.getAsJsonArray()));
        }
        if (approval.has("supervisors")) {
            fc.supervisors.addAll(users(approval.getAsJsonArray("supervisors")));
        }
        if (approval.has("branches")) {
            fc.branches = approval.getAsJsonArray("branches");
        }
        fc.current = new ArrayList<>(fc.levels.get(0));
        fc.id = nextCase++;
        Lane start = lane(fc, "发起申请");
        start.logs.add(event(fc, name(account.id) + " 提交申请", null));
        lane(fc, "审批 1");
        cases.put(fc.id, fc);
        return null;
    }

    private Lane lane(FlowCase fc, String name) {
        Lane lane = new Lane();
        lane.name = name;
        fc.lanes.add(lane);
        return lane;
    }

    private FlowEventLogDTO event(FlowCase fc, String content, Long subjectId) {
        return server.make(FlowEventLogDTO.class, "logContent", content, "createTime", new Timestamp(System.currentTimeMillis()),
                "subjectId", subjectId, "flowCaseId", fc.id);
    }

    private FlowCase flowCase(String id) throws ApiError {
        FlowCase fc = id == null ? null : cases.get(Long.valueOf(id));
        if (fc == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "数据不存在");
        }
        return fc;
    }

    private boolean inSearch(FlowCase fc, long userId, byte type) {
        if (type == FlowCaseSearchType.APPLIER.getCode()) {
            return fc.applicant == userId;
        } else if (type == FlowCaseSearchType.TODO_LIST.getCode()) {
            return fc.status == FlowCaseStatus.PROCESS.getCode() && fc.current.contains(userId);
        } else if (type == FlowCaseSearchType.DONE_LIST.getCode()) {
            return fc.actors.contains(userId);
        }
        return fc.supervisors.contains(userId);
    }

    private FlowCaseDTO dto(FlowCase fc) {
        return server.make(FlowCaseDTO.class, "id", fc.id, "title", fc.title, "content", fc.content,
                "createTime", new Timestamp(fc.createTime), "moduleId", fc.moduleId, "moduleName", fc.moduleName,
                "status", fc.status, "applyUserId", fc.applicant, "needEvaluate", 0,
                "currentLane", fc.lanes.get(fc.lanes.size() - 1).name);
    }

    private synchronized Object search(Call c) throws ApiError {
        long userId = c.user().id;
        byte type = Byte.parseByte(c.param("flowCaseSearchType"));
        String module = c.param("moduleId");
        String keyword = c.param("keyword");
        List<FlowCaseDTO> list = new ArrayList<>();
        for (FlowCase fc : cases.values()) {
            if (inSearch(fc, userId, type) && (module == null || Long.parseLong(module) == fc.moduleId)
                    && (keyword == null || fc.title.contains(keyword) || fc.content.contains(keyword))) {
                list.add(0, dto(fc));
            }
        }
        return server.make(SearchFlowCaseResponse.class, "flowCases", list);
    }

    private synchronized Object operateLogs(Call c) throws ApiError {
        long userId = c.user().id;
        String module = c.param("moduleId");
        String keyword = c.param("keyword");
        List<FlowOperateLogDTO> logs = new ArrayList<>();
        for (FlowCase fc : cases.values()) {
            if (module != null && Long.parseLong(module) != fc.moduleId || keyword != null && !fc.title.contains(keyword)) {
                continue;
            }
            for (Operation op : fc.operations) {
                if (op.userId == userId) {
                    logs.add(0, server.make(FlowOperateLogDTO.class, "flowCaseId", fc.id, "flowCaseTitle", fc.title,
                            "flowCaseContent", fc.content, "logContent", op.content, "createTime", new Timestamp(op.time),
                            "moduleId", fc.moduleId));
                }
            }
        }
        return server.make(SearchFlowOperateLogResponse.class, "logs", logs);
    }

    private FlowButtonDTO button(FlowCase fc, int step) {
        boolean approveToNext = step == 0 && fc.level + 1 < fc.levels.size();
        boolean branch = step == 0 && !approveToNext && fc.branches != null;
        // at a part's "succeeded" node the applicant's abort-step button pays the opening fee (the app opens the payment)
        boolean pay = step == 5 && fc.nodeParams != null && fc.nodeParams.contains("\"SUCCEED\"");
        return server.make(FlowButtonDTO.class, "id", fc.id * 100 + step, "buttonName", pay ? "支付开卡费" : STEP_NAMES[step],
                "flowStepType", STEPS[step].getCode(), "needProcessor", step == 2 || approveToNext ? 1 : 0,
                "needSubject", step == 3 || branch ? 1 : 0, "subjectRequiredFlag", step == 3 ? 1 : 0,
                "needSelectBranch", branch ? 1 : 0, "conditionNodeId", branch ? fc.id : null);
    }

    /** The buttons the user has on the case now: [main buttons, more buttons]. */
    private List<List<FlowButtonDTO>> buttons(FlowCase fc, long userId) {
        List<FlowButtonDTO> main = new ArrayList<>();
        List<FlowButtonDTO> more = new ArrayList<>();
        boolean process = fc.status == FlowCaseStatus.PROCESS.getCode();
        if (process && fc.current.contains(userId)) {
            main.add(button(fc, 0));
            main.add(button(fc, 1));
            more.add(button(fc, 2));
            more.add(button(fc, 3));
        } else if (process && fc.applicant == userId) {
            main.add(button(fc, 4));
            more.add(button(fc, 5));
        } else if (fc.status == FlowCaseStatus.FINISHED.getCode() && fc.applicant == userId && fc.evaluation == null && !fc.rejected) {
            main.add(button(fc, 6));
        }
        List<List<FlowButtonDTO>> both = new ArrayList<>();
        both.add(main);
        both.add(more);
        return both;
    }

    private List<FlowLaneLogDTO> lanes(FlowCase fc) {
        List<FlowLaneLogDTO> lanes = new ArrayList<>();
        for (int i = 0; i < fc.lanes.size(); i++) {
            Lane lane = fc.lanes.get(i);
            lanes.add(server.make(FlowLaneLogDTO.class, "laneName", lane.name, "laneLevel", i + 1, "logs", lane.logs,
                    "isCurrentLane", i == fc.lanes.size() - 1 ? 1 : 0, "isRejectLane", 0, "isAbsortLane", 0));
        }
        return lanes;
    }

    private FlowCaseDetailDTOV2 detail(FlowCase fc, long userId) {
        List<List<FlowButtonDTO>> buttons = buttons(fc, userId);
        return server.make(FlowCaseDetailDTOV2.class, "id", fc.id, "moduleId", fc.moduleId, "moduleName", fc.moduleName,
                "title", fc.title, "content", fc.content, "createTime", new Timestamp(fc.createTime), "entities", fc.entities,
                "status", fc.status, "lanes", lanes(fc), "buttons", buttons.get(0), "moreButtons", buttons.get(1),
                "stepCount", fc.stepCount, "applyUserId", fc.applicant, "currentNodeId", (long) fc.level + 1,
                "customObject", fc.customObject, "currNodeParams", fc.nodeParams);
    }

    private synchronized Object brief(Call c) throws ApiError {
        long userId = c.user().id;
        FlowCase fc = flowCase(c.param("flowCaseId"));
        List<List<FlowButtonDTO>> buttons = buttons(fc, userId);
        List<FlowLaneLogDTO> lanes = lanes(fc);
        return server.make(FlowCaseBriefDTO.class, "id", fc.id, "status", fc.status, "title", fc.title,
                "content", fc.content, "moduleId", fc.moduleId, "moduleName", fc.moduleName,
                "createTime", new Timestamp(fc.createTime), "entities", fc.entities, "currentLane", lanes.get(lanes.size() - 1),
                "buttons", buttons.get(0), "moreButtons", buttons.get(1), "stepCount", fc.stepCount,
                "applyUserId", fc.applicant, "currentNodeId", (long) fc.level + 1, "caseType", "normal",
                "customObject", fc.customObject, "currNodeParams", fc.nodeParams);
    }

    private synchronized Object selections(Call c) throws ApiError {
        c.user();
        long buttonId = Long.parseLong(c.param("buttonId"));
        FlowCase fc = flowCase(String.valueOf(buttonId / 100));
        List<Long> candidates = (int) (buttonId % 100) == 0 && fc.level + 1 < fc.levels.size() ? fc.levels.get(fc.level + 1)
                : users(seedPhones());
        List<FlowUserSelectionDTO> list = new ArrayList<>();
        for (Long id : candidates) {
            list.add(server.make(FlowUserSelectionDTO.class, "id", id, "selectType", "user", "selectionName", name(id)));
        }
        return server.make(ListFlowUserSelectionResponse.class, "selections", list);
    }

    /** Everyone a case can be transferred to: every approver and person copied the operator named. */
    private JsonArray seedPhones() {
        JsonArray phones = new JsonArray();
        for (JsonElement a : seed.getAsJsonArray("generalApprovals")) {
            for (JsonElement level : a.getAsJsonObject().getAsJsonArray("approvers")) {
                for (JsonElement p : level.getAsJsonArray()) {
                    if (!phones.contains(p)) {
                        phones.add(p);
                    }
                }
            }
        }
        return phones;
    }

    /** The users picked in the command (entitySel), if any. */
    private static List<Long> picked(JsonObject cmd) {
        List<Long> ids = new ArrayList<>();
        if (cmd.has("entitySel")) {
            for (JsonElement e : cmd.getAsJsonArray("entitySel")) {
                ids.add(e.getAsJsonObject().get("entityId").getAsLong());
            }
        }
        return ids;
    }

    private synchronized Object fire(Call c) throws ApiError {
        Account account = c.user();
        JsonObject cmd = c.command(JsonObject.class);
        long buttonId = cmd.get("buttonId").getAsLong();
        FlowCase fc = flowCase(String.valueOf(buttonId / 100));
        int step = (int) (buttonId % 100);
        FlowButtonDTO button = null;
        for (List<FlowButtonDTO> list : buttons(fc, account.id)) {
            for (FlowButtonDTO b : list) {
                if (b.getId() == buttonId) {
                    button = b;
                }
            }
        }
        if (button == null || cmd.has("stepCount") && cmd.get("stepCount").getAsLong() != fc.stepCount) {
            throw new ApiError(ERR_STEP, "任务已被处理");
        }
        if (STEPS[step] == FlowStepType.REMINDER_STEP) {
            long today = System.currentTimeMillis() / 86400000L;
            if (Long.valueOf(today).equals(fc.urged.put(account.id, today))) {
                throw new ApiError(ERR_URGED, "今日催办次数已用完");
            }
        }
        String content = cmd.has("content") ? cmd.get("content").getAsString() : null;
        Long subjectId = null;
        if (content != null || cmd.has("images")) {
            Subject subject = new Subject();
            subject.content = content;
            subject.images = new ArrayList<>();
            if (cmd.has("images")) {
                for (JsonElement i : cmd.getAsJsonArray("images")) {
                    subject.images.add(server.part(Uploads.class).urlOf(i.getAsString()));
                }
            }
            subjects.add(subject);
            subjectId = (long) subjects.size();
        }
        Lane lane = fc.lanes.get(fc.lanes.size() - 1);
        String who = name(account.id);
        lane.logs.add(event(fc, who + " " + STEP_NAMES[step] + (content == null ? "" : ": " + content), subjectId));
        List<Long> picked = picked(cmd);
        switch (STEPS[step]) {
            case APPROVE_STEP:
                long node = cmd.has("nextNodeId") ? cmd.get("nextNodeId").getAsLong() : 0;
                if (fc.level + 1 == fc.levels.size() && fc.branches != null) {
                    if (node < 1 || node > fc.branches.size()) {
                        throw new ApiError(CoreEndpoints.ERR_INPUT, "请选择分支");
                    }
                    JsonObject branch = fc.branches.get((int) node - 1).getAsJsonObject();
                    fc.branches = null;
                    fc.levels.add(users(branch.getAsJsonArray("approvers")));
                    fc.level++;
                    fc.current = new ArrayList<>(fc.levels.get(fc.level));
                    lane(fc, branch.get("nodeName").getAsString());
                } else if (fc.level + 1 < fc.levels.size()) {
                    fc.level++;
                    fc.current = picked.isEmpty() ? new ArrayList<>(fc.levels.get(fc.level)) : picked;
                    lane(fc, "审批 " + (fc.level + 1));
                } else {
                    finish(fc, FlowCaseStatus.FINISHED.getCode(), "已完成");
                }
                break;
            case REJECT_STEP:
                fc.rejected = true;
                finish(fc, FlowCaseStatus.FINISHED.getCode(), "已驳回");
                break;
            case TRANSFER_STEP:
                // the one colleague the case is passed to comes as the entity (a FLOW_USER)
                if (!cmd.has("entityId")) {
                    throw new ApiError(CoreEndpoints.ERR_INPUT, "请选择处理人");
                }
                fc.current = new ArrayList<>();
                fc.current.add(cmd.get("entityId").getAsLong());
                break;
            case ABSORT_STEP:
                finish(fc, FlowCaseStatus.ABSORTED.getCode(), "已撤销");
                // a withdrawn card application leaves the lot's queue
                server.part(ParkingEndpoints.class).withdrawn(fc.id);
                break;
            default:
                break;
        }
        if (STEPS[step] != FlowStepType.REMINDER_STEP && STEPS[step] != FlowStepType.COMMENT_STEP) {
            fc.stepCount++;
        }
        if (fc.applicant != account.id) {
            fc.actors.add(account.id);
            Operation op = new Operation();
            op.userId = account.id;
            op.time = System.currentTimeMillis();
            op.content = STEP_NAMES[step];
            fc.operations.add(op);
        }
        return button;
    }

    private void finish(FlowCase fc, byte status, String laneName) {
        fc.status = status;
        fc.current = new ArrayList<>();
        lane(fc, laneName);
    }

    private synchronized Object delete(Call c) throws ApiError {
        Account account = c.user();
        FlowCase fc = flowCase(c.param("flowCaseId"));
        if (fc.applicant != account.id || fc.status == FlowCaseStatus.PROCESS.getCode()) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "不能删除");
        }
        cases.remove(fc.id);
        return null;
    }

    private synchronized Object evaluateInfo(Call c) throws ApiError {
        c.user();
        FlowCase fc = flowCase(c.param("flowCaseId"));
        List<FlowEvaluateResultDTO> results = fc.evaluation;
        if (results == null) {
            results = new ArrayList<>();
            results.add(server.make(FlowEvaluateResultDTO.class, "evaluateItemId", 1L, "name", "处理速度", "inputFlag", 0, "star", 0));
            results.add(server.make(FlowEvaluateResultDTO.class, "evaluateItemId", 2L, "name", "服务态度", "inputFlag", 1, "star", 0));
        }
        return server.make(FlowEvaluateDTO.class, "results", results);
    }

    private synchronized Object postEvaluate(Call c) throws ApiError {
        Account account = c.user();
        FlowCase fc = flowCase(c.param("flowCaseId"));
        if (fc.applicant != account.id || fc.status != FlowCaseStatus.FINISHED.getCode() || fc.evaluation != null) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "不能评价");
        }
        JsonObject cmd = c.command(JsonObject.class);
        List<FlowEvaluateResultDTO> evaluation = new ArrayList<>();
        String[] names = {"处理速度", "服务态度"};
        for (JsonElement e : cmd.has("stars") ? cmd.getAsJsonArray("stars") : new JsonArray()) {
            JsonObject star = e.getAsJsonObject();
            long item = star.has("itemId") ? star.get("itemId").getAsLong() : 0;
            byte stat = star.has("stat") ? star.get("stat").getAsByte() : 0;
            if (item < 1 || item > names.length || stat < 1 || stat > 5) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "请评分");
            }
            evaluation.add(server.make(FlowEvaluateResultDTO.class, "evaluateItemId", item, "name", names[(int) item - 1],
                    "inputFlag", item == 2 ? 1 : 0, "star", stat,
                    "content", star.has("content") ? star.get("content").getAsString() : null));
        }
        if (evaluation.isEmpty()) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "请评分");
        }
        fc.evaluation = evaluation;
        FlowEventLogDTO log = event(fc, name(account.id) + " 评价", null);
        fc.lanes.get(fc.lanes.size() - 1).logs.add(server.make(FlowEventLogDTO.class, "logContent", log.getLogContent(),
                "createTime", log.getCreateTime(), "isEvaluate", 1, "flowCaseId", fc.id));
        return null;
    }
}
