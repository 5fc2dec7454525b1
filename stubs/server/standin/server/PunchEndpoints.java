// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.taltevo.rest.approval.ApprovalCategoryDTO;
import com.taltevo.rest.approval.ApprovalLogAndFlowOfRequestDTO;
import com.taltevo.rest.approval.ApprovalType;
import com.taltevo.rest.approval.BriefApprovalRequestDTO;
import com.taltevo.rest.approval.CreateApprovalRequestBySceneCommand;
import com.taltevo.rest.approval.ListApprovalLogAndFlowOfRequestBySceneResponse;
import com.taltevo.rest.approval.ListApprovalRequestBySceneResponse;
import com.taltevo.rest.techpark.punch.CheckAbnormalStatusResponse;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;
import com.taltevo.rest.techpark.punch.ListPunchMonthStatusResponse;
import com.taltevo.rest.techpark.punch.MonthDayStatusDTO;
import com.taltevo.rest.techpark.punch.PunchIntevalLogDTO;
import com.taltevo.rest.techpark.punch.PunchLogDTO;
import com.taltevo.rest.techpark.punch.PunchLogsDay;
import com.taltevo.rest.techpark.punch.PunchStatus;
import com.taltevo.rest.techpark.punch.PunchType;
import com.taltevo.rest.techpark.punch.admin.ListApprovalCategoriesResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * Punch clock and attendance requests. The operator's punch rule (seed/oa.json "punch": the place,
 * its radius in metres, the on and off duty times of day) applies every day; only its work days
 * (workDays, Monday 1) count missing or late punches as exceptions. A punch counts only
 * near the place; its status follows the rule times. Leave, overtime and punch-fix requests wait
 * for the attendance approvers (by phone), who agree or reject them.
 */
public class PunchEndpoints implements StandInServer.Endpoints {

    public static final int ERR_OUT_OF_RANGE = 10010;
    private static final long DAY = 24 * 3600 * 1000L;

    private StandInServer server;
    private JsonObject seed;
    /** user id -> day -> punches in time order (on duty first). */
    private final Map<Long, Map<LocalDate, List<PunchLogDTO>>> punches = new HashMap<>();
    private final Map<String, Request> requests = new LinkedHashMap<>();
    private long nextRequest = 1;

    private static class Request {
        String token;
        long applicant;
        byte type;
        String title;
        String reason;
        Long punchDate;
        Integer punchIntervalNo;
        Byte status;
        long createTime = System.currentTimeMillis();
        final List<ApprovalLogAndFlowOfRequestDTO> logs = new ArrayList<>();
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("oa");
        server.on("/techpark/punch/punchClock", this::punchClock);
        server.on("/techpark/punch/getPunchDayStatus", c -> dayStatus(c.user().id, queryDay(c.param("queryTime"))));
        server.on("/techpark/punch/listPunchMonthStatus", this::monthStatus);
        server.on("/techpark/punch/getDayPunchLogs", c -> server.make(PunchLogsDay.class,
                "punchLogs", logs(c.user().id, parseDay(c.param("queryDate")))));
        server.on("/techpark/punch/checkPunchAdmin", c -> null);
        server.on("/techpark/punch/checkAbnormalStatus", this::checkAbnormalStatus);
        server.on("/techpark/punch/listApprovalCategories", c -> {
            c.user();
            List<ApprovalCategoryDTO> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("leaveCategories")) {
                list.add(server.as(e, ApprovalCategoryDTO.class));
            }
            return server.make(ListApprovalCategoriesResponse.class, "categoryList", list);
        });
        server.on("/ui/approval/createApprovalRequestByScene", this::createRequest);
        server.on("/ui/approval/listMyApprovalsByScene", this::listMyApprovals);
        server.on("/ui/approval/listApprovalLogAndFlowOfRequestByScene", this::requestDetail);
        server.on("/ui/approval/approveApprovalRequestByScene", c -> decide(c, (byte) 1, null));
        server.on("/ui/approval/rejectApprovalRequestByScene", c -> decide(c, (byte) 2, c.param("reason")));
    }

    private JsonObject rule() {
        return seed.getAsJsonObject("punch");
    }

    private static LocalDate dayOf(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDate queryDay(String queryTime) {
        return queryTime == null || queryTime.isEmpty() ? LocalDate.now() : dayOf(Long.parseLong(queryTime));
    }

    private static LocalDate parseDay(String date) throws ApiError {
        try {
            return LocalDate.parse(date.trim().substring(0, 10).replace('/', '-'));
        } catch (RuntimeException e) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "日期不对");
        }
    }

    private List<PunchLogDTO> punchesOf(long userId, LocalDate day) {
        return punches.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(day, k -> new ArrayList<>());
    }

    /** The day's two rule times, with the punch made for each (if any). */
    private List<PunchLogDTO> logs(long userId, LocalDate day) {
        List<PunchLogDTO> made = punchesOf(userId, day);
        List<PunchLogDTO> logs = new ArrayList<>();
        String[] rules = {"onDuty", "offDuty"};
        for (int i = 0; i < rules.length; i++) {
            if (i < made.size()) {
                logs.add(made.get(i));
            } else {
                logs.add(server.make(PunchLogDTO.class, "ruleTime", rule().get(rules[i]).getAsLong(),
                        "punchType", i == 0 ? PunchType.ON_DUTY.getCode() : PunchType.OFF_DUTY.getCode(), "punchIntervalNo", 1));
            }
        }
        return logs;
    }

    private GetPunchDayStatusResponse dayStatus(long userId, LocalDate day) {
        int made = punchesOf(userId, day).size();
        byte next = made == 0 ? PunchType.ON_DUTY.getCode() : made == 1 ? PunchType.OFF_DUTY.getCode() : PunchType.FINISH.getCode();
        PunchIntevalLogDTO interval = server.make(PunchIntevalLogDTO.class, "punchIntervalNo", 1, "punchLogs", logs(userId, day));
        List<PunchIntevalLogDTO> intervals = new ArrayList<>();
        intervals.add(interval);
        return server.make(GetPunchDayStatusResponse.class, "punchDate", startOf(day), "punchIntervalNo", 1,
                "punchType", next, "punchTimesPerDay", 2, "intervals", intervals);
    }

    private synchronized Object punchClock(Call c) throws ApiError {
        Account account = c.user();
        double lat = Double.parseDouble(c.param("latitude"));
        double lng = Double.parseDouble(c.param("longitude"));
        double distance = distance(lat, lng, rule().get("latitude").getAsDouble(), rule().get("longitude").getAsDouble());
        if (distance > rule().get("radius").getAsDouble()) {
            throw new ApiError(ERR_OUT_OF_RANGE, "不在打卡范围内");
        }
        long now = System.currentTimeMillis();
        LocalDate today = dayOf(now);
        List<PunchLogDTO> made = punchesOf(account.id, today);
        if (made.size() >= 2) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "今日打卡已完成");
        }
        boolean on = made.isEmpty();
        long ruleTime = rule().get(on ? "onDuty" : "offDuty").getAsLong();
        long timeOfDay = now - startOf(today);
        PunchStatus status = on ? (timeOfDay <= ruleTime ? PunchStatus.NORMAL : PunchStatus.BELATE)
                : (timeOfDay >= ruleTime ? PunchStatus.NORMAL : PunchStatus.LEAVEEARLY);
        made.add(server.make(PunchLogDTO.class, "ruleTime", ruleTime, "punchTime", now, "clockStatus", status.getCode(),
                "punchType", on ? PunchType.ON_DUTY.getCode() : PunchType.OFF_DUTY.getCode(), "punchIntervalNo", 1));
        server.log("punch " + account.phone + " " + (on ? "on" : "off") + " " + status);
        return null;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Every day of the month up to today, with no shift (time rule null) before the user joined the
     * company. One of the rule's work days since is an exception when a punch is missing (before
     * today) or not normal.
     */
    private synchronized Object monthStatus(Call c) throws ApiError {
        Account user = c.user();
        long userId = user.id;
        LocalDate asked = queryDay(c.param("queryTime"));
        LocalDate today = LocalDate.now();
        LocalDate joined = server.part(ContactEndpoints.class).joined(c.param("enterpriseId"), user);
        List<MonthDayStatusDTO> days = new ArrayList<>();
        for (LocalDate d = asked.withDayOfMonth(1); d.getMonth() == asked.getMonth() && !d.isAfter(today); d = d.plusDays(1)) {
            boolean member = joined == null || !d.isBefore(joined);
            boolean workDay = member && rule().getAsJsonArray("workDays").contains(new JsonPrimitive(d.getDayOfWeek().getValue()));
            List<PunchLogDTO> made = punchesOf(userId, d);
            boolean exception = d.isBefore(today) && made.size() < 2;
            for (PunchLogDTO log : made) {
                exception |= log.getClockStatus() != PunchStatus.NORMAL.getCode();
            }
            days.add(server.make(MonthDayStatusDTO.class, "punchDate", startOf(d), "ruleType", rule().get("ruleType").getAsByte(),
                    "timeRuleId", member ? Long.valueOf(1) : null,
                    "timeRuleName", rule().get("ruleName").getAsString(), "exceptionStatus", workDay && exception ? 1 : 0));
        }
        return server.make(ListPunchMonthStatusResponse.class, "dayStatus", days);
    }

    /** The route of the general approval named 打卡异常, when the operator set one up. */
    private Object checkAbnormalStatus(Call c) throws ApiError {
        c.user();
        for (JsonElement e : seed.getAsJsonArray("generalApprovals")) {
            JsonObject approval = e.getAsJsonObject();
            if ("打卡异常".equals(approval.get("approvalName").getAsString())) {
                String route = "zl://form/create?sourceId=" + approval.get("id").getAsLong()
                        + "&sourceType=GENERAL_APPROVE&ownerId=" + c.param("organizationId")
                        + "&ownerType=EhOrganizations&displayName=" + URLEncoder.encode("打卡异常", StandardCharsets.UTF_8);
                return server.make(CheckAbnormalStatusResponse.class, "abnormalStatus", 1, "approvalRoute", route);
            }
        }
        return server.make(CheckAbnormalStatusResponse.class, "abnormalStatus", 0);
    }

    private boolean isApprover(Account account) {
        for (JsonElement e : seed.getAsJsonArray("attendanceApprovers")) {
            if (e.getAsString().equals(account.phone)) {
                return true;
            }
        }
        return false;
    }

    private ApprovalLogAndFlowOfRequestDTO log(byte type, String title, String remark) {
        return server.make(ApprovalLogAndFlowOfRequestDTO.class, "type", type, "title", title, "remark", remark,
                "createTime", new Timestamp(System.currentTimeMillis()));
    }

    private synchronized Object createRequest(Call c) throws ApiError {
        Account account = c.user();
        CreateApprovalRequestBySceneCommand cmd = c.command(CreateApprovalRequestBySceneCommand.class);
        Request r = new Request();
        r.token = "ar" + nextRequest++;
        r.applicant = account.id;
        r.type = cmd.getApprovalType();
        r.reason = cmd.getReason();
        r.punchDate = cmd.getPunchDate();
        r.punchIntervalNo = cmd.getPunchIntervalNo();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        String kind = r.type == ApprovalType.ABSENCE.getCode() ? "请假" : r.type == ApprovalType.OVERTIME.getCode() ? "加班" : "异常申请";
        if (r.type == ApprovalType.ABSENCE.getCode()) {
            for (JsonElement e : seed.getAsJsonArray("leaveCategories")) {
                if (e.getAsJsonObject().get("id").getAsLong() == cmd.getCategoryId()) {
                    kind = e.getAsJsonObject().get("categoryName").getAsString();
                }
            }
        }
        if (r.type == ApprovalType.EXCEPTION.getCode()) {
            r.title = kind + "\n" + dayOf(r.punchDate);
        } else {
            r.title = kind + "\n" + format.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(cmd.getTimeFrom()), ZoneId.systemDefault()))
                    + "\n" + format.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(cmd.getTimeTo()), ZoneId.systemDefault()));
        }
        r.logs.add(log((byte) 1, "提交申请", r.reason));
        r.logs.add(log((byte) 2, "等待审批", null));
        requests.put(r.token, r);
        return null;
    }

    private Request request(Call c) throws ApiError {
        Request r = requests.get(c.param("requestToken"));
        if (r == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "数据不存在");
        }
        return r;
    }

    /** The requests waiting (queryType 1) or decided (2): for an approver all of them, for anyone else their own. */
    private synchronized Object listMyApprovals(Call c) throws ApiError {
        Account account = c.user();
        boolean waiting = "1".equals(c.param("queryType"));
        List<BriefApprovalRequestDTO> list = new ArrayList<>();
        for (Request r : requests.values()) {
            boolean mine = (isApprover(account) || r.applicant == account.id) && waiting == (r.status == null);
            if (mine) {
                list.add(0, server.make(BriefApprovalRequestDTO.class, "requestToken", r.token,
                        "title", r.title.split("\n")[0], "reason", r.reason, "createTime", new Date(r.createTime)));
            }
        }
        return server.make(ListApprovalRequestBySceneResponse.class, "approvalRequestList", list);
    }

    private synchronized Object requestDetail(Call c) throws ApiError {
        c.user();
        Request r = request(c);
        return server.make(ListApprovalLogAndFlowOfRequestBySceneResponse.class, "title", r.title,
                "punchDate", r.punchDate, "punchIntervalNo", r.punchIntervalNo, "approveType", r.type,
                "approvalStatus", r.status == null ? 0 : r.status, "approvalLogAndFlowOfRequestList", r.logs);
    }

    private synchronized Object decide(Call c, byte status, String reason) throws ApiError {
        Account account = c.user();
        Request r = request(c);
        if (!isApprover(account)) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "没有权限");
        }
        if (r.status != null) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "已审批");
        }
        r.status = status;
        r.logs.removeIf(l -> l.getType() == 2);
        r.logs.add(log((byte) 1, status == 1 ? "已同意" : "已驳回", reason));
        return null;
    }
}
