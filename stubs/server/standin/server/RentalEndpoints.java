// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.rest.rentalv2.AddRentalBillItemCommandResponse;
import com.taltevo.rest.rentalv2.AddRentalBillItemV2Response;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoResponse;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoV2Response;
import com.taltevo.rest.rentalv2.FindRentalBillsCommandResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteItemsAndAttachmentsResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusCommandResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteWeekStatusCommandResponse;
import com.taltevo.rest.rentalv2.FindRentalSitesCommandResponse;
import com.taltevo.rest.rentalv2.GetCancelOrderTipResponse;
import com.taltevo.rest.rentalv2.GetRenewRentalOrderInfoResponse;
import com.taltevo.rest.rentalv2.ListRentalOrdersResponse;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.RentalBriefOrderDTO;
import com.taltevo.rest.rentalv2.RentalOrderDTO;
import com.taltevo.rest.rentalv2.RentalSiteDTO;
import com.taltevo.rest.rentalv2.RentalSiteDayRulesDTO;
import com.taltevo.rest.rentalv2.RentalSiteRulesDTO;
import com.taltevo.rest.rentalv2.SiteItemDTO;
import com.taltevo.rest.rentalv2.SitePriceRuleDTO;
import com.taltevo.rest.rentalv2.admin.AttachmentConfigDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * Reservable resources (seed/rental.json: meeting rooms, halls, VIP parking spaces, each with its
 * rental unit, hours, price, pay mode, goods and form) and their bills. A time cell is a rule id:
 * site id * 10^7 + the hour (or day) since the epoch. A bill takes free cells; confirming it with
 * goods and form opens a pay order (online pay), or waits for the staff (offline pay, approval).
 * A paid bill is reserved; it can be cancelled (refunded), extended, ended, and a VIP space's lock
 * raised or lowered. Bill states are SiteBillStatus codes.
 */
public class RentalEndpoints implements StandInServer.Endpoints {

    public static final int ERR_RENTAL = 10040;
    /** Ending a VIP space's use while its lock is down. */
    public static final int ERR_LOCK_DOWN = 10053;
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;
    private static final byte APPROVING = 0, PAYINGFINAL = 1, SUCCESS = 2, IN_USING = 3, COMPLETE = 4, OWING_FEE = 5,
            REFUNDED = 7, FAIL = 8;

    static class Bill {
        long id;
        long userId;
        JsonObject site;
        final List<Long> rules = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        byte status = PAYINGFINAL;
        long createTime = System.currentTimeMillis();
        long start;
        long end;
        Long actualStart;
        Long actualEnd;
        String customObject;
        String userName;
        String userPhone;
        BigDecimal owed;
        boolean raised;
        PayEndpoints.Order pay;
        Long flowCase;
        /** Pay orders of the bill after the first (extensions, owed fees): numbered bill id * 100 + n, as the app reads order numbers as numbers. */
        int extraOrders;
        final List<SiteItemDTO> items = new ArrayList<>();
    }

    /** The workflow module of reservations. */
    private static final long RESERVATION_MODULE = 40400L;

    private StandInServer server;
    private JsonObject seed;
    private final Map<Long, JsonObject> sites = new LinkedHashMap<>();
    private final Map<Long, Bill> bills = new LinkedHashMap<>();
    private long nextBill = 7001;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("rental");
        Uploads uploads = server.part(Uploads.class);
        for (JsonElement e : seed.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            // the site's page (its detailUrl), from what the seed tells of it
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h1>" + site.get("siteName").getAsString() + "</h1>");
            for (String field : new String[]{"spec", "address", "priceStr", "introduction", "notice"}) {
                page.append(site.has(field) ? "<p>" + site.get(field).getAsString() + "</p>" : "");
            }
            byte[] html = page.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            site.addProperty("detailUrl", uploads.urlOf(uploads.store("html", "site.html", html, 0)));
            sites.put(site.get("rentalSiteId").getAsLong(), site);
        }
        server.on("/rental/findRentalSites", c -> {
            List<RentalSiteDTO> list = new ArrayList<>();
            for (JsonObject site : sites.values()) {
                if (site.get("resourceTypeId").getAsString().equals(c.param("resourceTypeId"))
                        && (c.param("communityId") == null || site.get("communityId").getAsString().equals(c.param("communityId")))) {
                    list.add(siteDTO(site));
                }
            }
            return server.make(FindRentalSitesCommandResponse.class, "rentalSites", list);
        });
        server.on("/rental/findRentalSiteById", c -> siteDTO(site(c.param("id"))));
        server.on("/rental/findRentalSiteWeekStatus", c -> {
            JsonObject site = site(c.param("siteId"));
            // the week (Sunday to Saturday) of the date
            Calendar sunday = Calendar.getInstance();
            sunday.setTimeInMillis(dayStart(Long.parseLong(c.param("ruleDate"))));
            sunday.add(Calendar.DATE, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
            long day = sunday.getTimeInMillis();
            List<RentalSiteDayRulesDTO> days = new ArrayList<>();
            for (int d = 0; d < 7; d++) {
                days.add(dayRules(site, day + d * DAY));
            }
            List<Long> times = new ArrayList<>();
            for (int h = site.get("dayBegin").getAsInt(); h <= site.get("dayEnd").getAsInt(); h++) {
                times.add(day + h * HOUR);
            }
            return server.make(FindRentalSiteWeekStatusCommandResponse.class, "siteDays", days, "dayTimes", times);
        });
        server.on("/rental/findRentalSiteMonthStatus", c -> {
            JsonObject site = site(c.param("siteId"));
            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(dayStart(Long.parseLong(c.param("ruleDate"))));
            month.set(Calendar.DAY_OF_MONTH, 1);
            List<RentalSiteDayRulesDTO> days = new ArrayList<>();
            int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 0; d < length; d++) {
                long day = month.getTimeInMillis() + d * DAY;
                days.add(server.make(RentalSiteDayRulesDTO.class, "rentalDate", day,
                        "siteRules", Collections.singletonList(rule(site, day, day + DAY))));
            }
            return server.make(FindRentalSiteMonthStatusCommandResponse.class, "siteDays", days);
        });
        server.on("/rental/addRentalBill", this::addBill);
        server.on("/rental/findRentalSiteItemsAndAttachments", c -> {
            JsonObject site = site(c.param("rentalSiteId"));
            List<AttachmentConfigDTO> attachments = new ArrayList<>();
            for (JsonElement a : site.getAsJsonArray("attachments")) {
                attachments.add(server.as(a, AttachmentConfigDTO.class));
            }
            List<SiteItemDTO> items = new ArrayList<>();
            for (JsonElement i : site.getAsJsonArray("items")) {
                items.add(server.as(i, SiteItemDTO.class));
            }
            return server.make(FindRentalSiteItemsAndAttachmentsResponse.class, "attachments", attachments, "siteItems", items);
        });
        server.on("/rental/addRentalItemBill", c -> confirm(c, false));
        server.on("/rental/addRentalItemBillV2", c -> confirm(c, true));
        server.on("/rental/deleteRentalBill", c -> {
            Bill bill = bill(c, "rentalBillId");
            if (bill.pay != null || bill.status != PAYINGFINAL) {
                throw new ApiError(ERR_RENTAL, "订单已提交");
            }
            bills.remove(bill.id);
            return null;
        });
        server.on("/rental/findRentalBills", c -> {
            Account account = c.user();
            byte query = c.param("billStatus") == null ? 0 : Byte.parseByte(c.param("billStatus"));
            List<RentalBillDTO> list = new ArrayList<>();
            for (Bill bill : bills.values()) {
                byte s = status(bill);
                boolean shown = query == 1 ? s == PAYINGFINAL || s == OWING_FEE || s == APPROVING
                        : query == 2 ? s == COMPLETE : query == 3 ? s == FAIL || s == REFUNDED
                        : s == SUCCESS || s == IN_USING;
                if (bill.userId == account.id && shown
                        && bill.site.get("resourceTypeId").getAsString().equals(c.param("resourceTypeId"))) {
                    list.add(0, billDTO(bill));
                }
            }
            return server.make(FindRentalBillsCommandResponse.class, "rentalBills", list);
        });
        server.on("/rental/listRentalOrders", c -> {
            Account account = c.user();
            List<RentalBriefOrderDTO> list = new ArrayList<>();
            for (Bill bill : bills.values()) {
                if (bill.userId == account.id && bill.site.has("vip") && bill.pay != null) {
                    list.add(0, server.make(RentalBriefOrderDTO.class, "rentalBillId", bill.id, "status", status(bill),
                            "customObject", bill.customObject, "totalAmount", bill.amount, "createTime", bill.createTime));
                }
            }
            return server.make(ListRentalOrdersResponse.class, "rentalBills", list);
        });
        server.on("/rental/getRentalOrderDetail", c -> orderDTO(bill(c, "orderId")));
        server.on("/rental/getCancelOrderTip", c -> {
            Bill bill = bill(c, "orderId");
            String tip = bill.pay != null && bill.pay.paid
                    ? (refundable(bill) ? "取消后将全额退款" : "距开始不足" + seed.get("freeCancelHours").getAsInt() + "小时，取消后不予退款")
                    : "确定取消该订单吗？";
            return server.make(GetCancelOrderTipResponse.class, "tip", tip);
        });
        server.on("/rental/cancelRentalBill", c -> {
            Bill bill = bill(c, "rentalBillId");
            byte s = status(bill);
            if (s != PAYINGFINAL && s != SUCCESS && s != APPROVING) {
                throw new ApiError(ERR_RENTAL, "订单不可取消");
            }
            // as the cancel tip says: refunded in full in time, else cancelled without a refund
            bill.status = bill.pay != null && bill.pay.paid && refundable(bill) ? REFUNDED : FAIL;
            return null;
        });
        server.on("/rental/addRentalOrderUsingInfo", c -> usingInfo(c, false));
        server.on("/rental/addRentalOrderUsingInfoV2", c -> usingInfo(c, true));
        server.on("/rental/getRenewRentalOrderInfo", c -> {
            Bill bill = bill(c, "rentalBillId");
            double cells = Double.parseDouble(c.param("cellCount"));
            return server.make(GetRenewRentalOrderInfoResponse.class, "cellCount", cells,
                    "endTime", bill.end + (long) (cells * HOUR), "amount", price(bill.site).multiply(BigDecimal.valueOf(cells)));
        });
        server.on("/rental/renewRentalOrder", c -> renew(c, false));
        server.on("/rental/renewRentalOrderV2", c -> renew(c, true));
        server.on("/rental/completeRentalOrder", c -> {
            Bill bill = bill(c, "rentalBillId");
            if (status(bill) != IN_USING) {
                throw new ApiError(ERR_RENTAL, "订单未在使用中");
            }
            if (bill.site.has("vip") && !bill.raised) {
                // the car must have left: the space's lock up again
                throw new ApiError(ERR_LOCK_DOWN, "请先升起车锁");
            }
            bill.actualStart = bill.start;
            bill.actualEnd = System.currentTimeMillis();
            bill.status = COMPLETE;
            return null;
        });
        server.on("/rental/getRentalBillPayInfo", c -> owedPay(c, false));
        server.on("/rental/getRentalBillPayInfoV2", c -> owedPay(c, true));
        server.on("/parking/raiseParkingSpaceLock", c -> lock(c, true));
        server.on("/parking/downParkingSpaceLock", c -> lock(c, false));
    }

    /** A bill's use ended past its end time: the overtime becomes an owed amount (the space's sensor). */
    public void overstay(long billId, int hours) {
        synchronized (server) {
            Bill bill = bills.get(billId);
            bill.actualStart = bill.start;
            bill.end = System.currentTimeMillis() - hours * HOUR;
            bill.owed = price(bill.site).multiply(BigDecimal.valueOf(hours));
            bill.status = OWING_FEE;
        }
    }

    // --- bills ----------------------------------------------------------------------------------

    private Object addBill(Call c) throws ApiError {
        Account account = c.user();
        JsonObject site = site(c.param("rentalSiteId"));
        Bill bill = new Bill();
        bill.site = site;
        long unit = unit(site);
        for (int i = 0; c.param("rules[" + i + "].ruleId") != null; i++) {
            long rule = Long.parseLong(c.param("rules[" + i + "].ruleId"));
            long start = (rule % 10000000L) * unit;
            if (rule / 10000000L != site.get("rentalSiteId").getAsLong() || start < dayStart(System.currentTimeMillis())
                    || booked(rule)) {
                throw new ApiError(ERR_RENTAL, "所选时段不可预订");
            }
            bill.rules.add(rule);
            bill.start = bill.rules.size() == 1 ? start : Math.min(bill.start, start);
            bill.end = Math.max(bill.end, start + unit);
        }
        if (bill.rules.isEmpty()) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "请选择时段");
        }
        bill.id = nextBill++;
        bill.userId = account.id;
        if (site.has("vip")) {
            // a VIP space's bill names its lot
            JsonObject lot = new JsonObject();
            lot.add("parkingLotId", site.getAsJsonObject("vip").get("parkingLotId"));
            lot.add("parkingLotName", site.getAsJsonObject("vip").get("parkingLotName"));
            bill.customObject = lot.toString();
            // the space's lock stands up until the user lowers it to park
            bill.raised = true;
        }
        bill.amount = price(site).multiply(BigDecimal.valueOf(bill.rules.size()));
        bills.put(bill.id, bill);
        return billDTO(bill);
    }

    private Object confirm(Call c, boolean v2) throws ApiError {
        Bill bill = bill(c, "rentalBillId");
        if (status(bill) != PAYINGFINAL) {
            throw new ApiError(ERR_RENTAL, "订单已提交");
        }
        String flowCaseUrl = null;
        if (bill.pay == null) {
            for (int i = 0; c.param("rentalItems[" + i + "].id") != null; i++) {
                int counts = c.param("rentalItems[" + i + "].counts") == null ? 0 : Integer.parseInt(c.param("rentalItems[" + i + "].counts"));
                for (JsonElement item : bill.site.getAsJsonArray("items")) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(c.param("rentalItems[" + i + "].id")) && counts > 0) {
                        bill.amount = bill.amount.add(item.getAsJsonObject().get("itemPrice").getAsBigDecimal().multiply(BigDecimal.valueOf(counts)));
                        bill.items.add(server.make(SiteItemDTO.class, "itemName", item.getAsJsonObject().get("itemName").getAsString(),
                                "counts", counts));
                    }
                }
            }
            bill.userName = c.param("userName");
            bill.userPhone = c.param("userPhone");
            int payMode = bill.site.get("payMode").getAsInt();
            if (bill.amount.signum() == 0) {
                bill.status = SUCCESS;
            } else if (payMode != 0) {
                // offline pay and approval wait for the park's staff: a case of the reservation module
                bill.status = APPROVING;
                bill.flowCase = server.part(FlowEndpoints.class).openCase(RESERVATION_MODULE, "资源预订",
                        "预订 " + bill.site.get("siteName").getAsString(), useDetail(bill) + " " + bill.amount + "元"
                                + (payMode == 1 ? "（线下支付）" : ""), bill.userId, staff());
                flowCaseUrl = "zl://workflow/detail?flowCaseId=" + bill.flowCase + "&moduleId=" + RESERVATION_MODULE
                        + "&flowUserType=applier";
            } else {
                openPay(bill);
            }
        }
        // an order not paid yet is offered again (paying later from the order's page)
        if (v2) {
            return server.make(AddRentalBillItemV2Response.class, "flowCaseUrl", flowCaseUrl,
                    "preOrderDTO", bill.pay == null ? null : server.part(PayEndpoints.class).preOrder(bill.pay, bill.id));
        }
        PayEndpoints.Order pay = bill.pay;
        return server.make(AddRentalBillItemCommandResponse.class, "flowCaseUrl", flowCaseUrl,
                "orderNo", pay == null ? null : pay.orderNo, "orderType", "wuye", "name", bill.site.get("siteName").getAsString(),
                "description", bill.site.get("siteName").getAsString(), "amount", bill.amount,
                "appKey", "standin-pay", "signature", "-", "timestamp", System.currentTimeMillis(), "randomNum", 7);
    }

    private Object usingInfo(Call c, boolean v2) throws ApiError {
        Bill bill = bill(c, "rentalBillId");
        if (bill.status != PAYINGFINAL || bill.pay != null) {
            throw new ApiError(ERR_RENTAL, "订单已提交");
        }
        bill.customObject = c.param("customObject");
        bill.userName = c.param("userName");
        bill.userPhone = c.param("userPhone");
        if (bill.amount.signum() == 0) {
            bill.status = SUCCESS;
        } else {
            openPay(bill);
        }
        PayEndpoints pay = server.part(PayEndpoints.class);
        return v2 ? server.make(AddRentalOrderUsingInfoV2Response.class, "preOrderDTO", bill.pay == null ? null : pay.preOrder(bill.pay, bill.id))
                : server.make(AddRentalOrderUsingInfoResponse.class, "orderDTO", bill.pay == null ? null : pay.commonOrder(bill.pay));
    }

    private Object renew(Call c, boolean v2) throws ApiError {
        final Bill bill = bill(c, "rentalBillId");
        byte s = status(bill);
        if (s != SUCCESS && s != IN_USING) {
            throw new ApiError(ERR_RENTAL, "订单不可延时");
        }
        final double cells = Double.parseDouble(c.param("cellCount"));
        BigDecimal amount = price(bill.site).multiply(BigDecimal.valueOf(cells));
        PayEndpoints pay = server.part(PayEndpoints.class);
        PayEndpoints.Order order = pay.newOrder(String.valueOf(bill.id * 100 + ++bill.extraOrders), amount,
                "延时 " + bill.site.get("siteName").getAsString(), "wuye", () -> {
                    bill.end += (long) (cells * HOUR);
                    bill.amount = bill.amount.add(amount);
                });
        return v2 ? pay.preOrder(order, bill.id) : pay.commonOrder(order);
    }

    private Object owedPay(Call c, boolean v2) throws ApiError {
        final Bill bill = bill(c, "id");
        if (status(bill) != OWING_FEE) {
            throw new ApiError(ERR_RENTAL, "没有欠费");
        }
        PayEndpoints pay = server.part(PayEndpoints.class);
        PayEndpoints.Order order = pay.newOrder(String.valueOf(bill.id * 100 + ++bill.extraOrders), bill.owed, "欠费 " + bill.site.get("siteName").getAsString(),
                "wuye", () -> {
                    bill.amount = bill.amount.add(bill.owed);
                    bill.owed = null;
                    bill.actualEnd = System.currentTimeMillis();
                    bill.status = COMPLETE;
                });
        return v2 ? pay.preOrder(order, bill.id) : pay.commonOrder(order);
    }

    private Object lock(Call c, boolean raise) throws ApiError {
        Bill bill = bill(c, "orderId");
        JsonObject vip = bill.site.getAsJsonObject("vip");
        if (vip == null || !vip.get("lockId").getAsString().equals(c.param("lockId")) || status(bill) != IN_USING) {
            throw new ApiError(ERR_RENTAL, "车位锁不可操作");
        }
        bill.raised = raise;
        server.log("rental: lock " + c.param("lockId") + (raise ? " raised" : " lowered"));
        return null;
    }

    private void openPay(final Bill bill) {
        bill.pay = server.part(PayEndpoints.class).newOrder(String.valueOf(bill.id), bill.amount,
                bill.site.get("siteName").getAsString(), "wuye", () -> bill.status = SUCCESS);
    }

    // --- helpers ----------------------------------------------------------------------------------

    private JsonObject site(String id) throws ApiError {
        JsonObject site = id == null ? null : sites.get(Long.valueOf(id));
        if (site == null) {
            throw new ApiError(ERR_RENTAL, "资源不存在");
        }
        return site;
    }

    private Bill bill(Call c, String param) throws ApiError {
        Account account = c.user();
        Bill bill = c.param(param) == null ? null : bills.get(Long.valueOf(c.param(param)));
        if (bill == null || bill.userId != account.id) {
            throw new ApiError(ERR_RENTAL, "订单不存在");
        }
        return bill;
    }

    /** The state now: an unpaid bill lapses after the pay window; a reserved one runs and ends. */
    private byte status(Bill bill) {
        long now = System.currentTimeMillis();
        if (bill.status == APPROVING && bill.flowCase != null) {
            // the staff approved (offline pay: the payment was received; else the user pays now) or refused
            Boolean outcome = server.part(FlowEndpoints.class).outcome(bill.flowCase);
            if (Boolean.FALSE.equals(outcome)) {
                bill.status = FAIL;
            } else if (Boolean.TRUE.equals(outcome)) {
                if (bill.site.get("payMode").getAsInt() == 1) {
                    bill.status = SUCCESS;
                } else {
                    bill.status = PAYINGFINAL;
                    bill.createTime = now;
                    openPay(bill);
                }
            }
        }
        if (bill.status == PAYINGFINAL && now > bill.createTime + seed.get("payMinutes").getAsLong() * 60000) {
            bill.status = FAIL;
        }
        if (bill.status == SUCCESS && now >= bill.start) {
            return now < bill.end ? IN_USING : COMPLETE;
        }
        return bill.status;
    }

    /** A paid bill cancelled at least the free-cancel hours before its start is refunded in full. */
    private boolean refundable(Bill bill) {
        return bill.start - System.currentTimeMillis() >= seed.get("freeCancelHours").getAsLong() * HOUR;
    }

    private boolean booked(long rule) {
        for (Bill bill : bills.values()) {
            byte s = status(bill);
            if (bill.rules.contains(rule) && s != FAIL && s != REFUNDED) {
                return true;
            }
        }
        return false;
    }

    private static long unit(JsonObject site) {
        return site.get("rentalType").getAsInt() == 0 ? HOUR : DAY;
    }

    private static BigDecimal price(JsonObject site) {
        return site.get("price").getAsBigDecimal();
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private RentalSiteDayRulesDTO dayRules(JsonObject site, long day) {
        List<RentalSiteRulesDTO> rules = new ArrayList<>();
        for (int h = site.get("dayBegin").getAsInt(); h < site.get("dayEnd").getAsInt(); h++) {
            rules.add(rule(site, day + h * HOUR, day + (h + 1) * HOUR));
        }
        return server.make(RentalSiteDayRulesDTO.class, "rentalDate", day, "siteRules", rules);
    }

    // One cell: free (counts 1, open), taken (counts 0, closed) or over (late).
    private RentalSiteRulesDTO rule(JsonObject site, long begin, long end) {
        long id = site.get("rentalSiteId").getAsLong() * 10000000L + begin / unit(site);
        boolean taken = booked(id);
        byte status = (byte) (end <= System.currentTimeMillis() ? 3 : taken ? 1 : 0);
        return server.make(RentalSiteRulesDTO.class, "id", id, "price", price(site), "originalPrice", price(site),
                "ruleDate", dayStart(begin), "beginTime", begin, "endTime", end, "counts", taken ? 0L : 1L,
                "status", status, "exclusiveFlag", site.get("exclusiveFlag").getAsByte());
    }

    private RentalSiteDTO siteDTO(JsonObject site) {
        JsonObject json = site.deepCopy();
        long today = dayStart(System.currentTimeMillis());
        if (json.has("dayBegin")) {
            json.addProperty("dayBeginTime", today + json.get("dayBegin").getAsLong() * HOUR);
            json.addProperty("dayEndTime", today + json.get("dayEnd").getAsLong() * HOUR);
        }
        JsonArray rules = new JsonArray();
        rules.add(server.gson().toJsonTree(server.make(SitePriceRuleDTO.class, "rentalType", site.get("rentalType").getAsByte(), "priceType", (byte) 0,
                "priceStr", site.get("priceStr").getAsString())));
        json.add("sitePriceRules", rules);
        json.addProperty("avgPriceStr", site.get("priceStr").getAsString());
        return server.as(json, RentalSiteDTO.class);
    }

    private RentalBillDTO billDTO(Bill bill) {
        return server.make(RentalBillDTO.class, "rentalBillId", bill.id, "siteName", bill.site.get("siteName").getAsString(),
                "spec", bill.site.get("spec").getAsString(), "address", bill.site.get("address").getAsString(),
                "totalPrice", bill.amount, "status", status(bill), "payMode", bill.site.get("payMode").getAsByte(),
                "rentalCount", (double) bill.rules.size(), "reserveTime", bill.createTime, "userName", bill.userName,
                "userPhone", bill.userPhone, "customObject", bill.customObject, "flowCaseId", bill.flowCase,
                "useDetail", useDetail(bill),
                "unpayCancelTime", bill.createTime + seed.get("payMinutes").getAsLong() * 60000,
                "refundAmount", bill.status == REFUNDED ? bill.amount : null, "vendorType", vendorType(bill),
                "siteItems", bill.items.isEmpty() ? null : bill.items, "buildingName", bill.site.get("address").getAsString());
    }

    private static String useDetail(Bill bill) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM-dd HH:mm");
        return format.format(bill.start) + "~" + format.format(bill.end);
    }

    /** The park's staff who handle reservations (the company's admin, Ada). */
    private List<Long> staff() {
        List<Long> ids = new ArrayList<>();
        for (JsonElement phone : seed.getAsJsonArray("staff")) {
            Account account = server.part(CoreEndpoints.class).account(phone.getAsString());
            if (account != null) {
                ids.add(account.id);
            }
        }
        return ids;
    }

    // The pay channel of a paid bill as the app's VendorType code (10001 Alipay, 10002 WeChat).
    private static String vendorType(Bill bill) {
        return bill.pay == null || bill.pay.channel == null ? null
                : bill.pay.channel.contains("wechat") || "1".equals(bill.pay.channel) ? "10002" : "10001";
    }

    private RentalOrderDTO orderDTO(Bill bill) {
        JsonObject vip = bill.site.has("vip") ? bill.site.getAsJsonObject("vip") : null;
        String custom = bill.customObject;
        if (vip != null && custom != null) {
            JsonObject use = server.gson().fromJson(custom, JsonObject.class);
            for (Map.Entry<String, JsonElement> e : vip.entrySet()) {
                use.add(e.getKey(), e.getValue());
            }
            custom = use.toString();
        } else if (vip == null) {
            // a resource's order carries its bill
            custom = server.gson().toJson(billDTO(bill));
        }
        return server.make(RentalOrderDTO.class, "rentalBillId", bill.id, "orderNo", String.valueOf(bill.id),
                "siteName", bill.site.get("siteName").getAsString(), "status", status(bill), "createTime", bill.createTime,
                "totalAmount", bill.amount, "rentalType", bill.site.get("rentalType").getAsByte(),
                "timeStep", bill.site.has("timeStep") ? bill.site.get("timeStep").getAsDouble() : null,
                "startTime", bill.start, "endTime", bill.end, "actualStartTime", bill.actualStart, "actualEndTime", bill.actualEnd,
                "customObject", custom, "userName", bill.userName, "userPhone", bill.userPhone,
                "unPayAmount", bill.owed, "overTime", bill.owed == null ? null : System.currentTimeMillis() - bill.end,
                "refundAmount", bill.status == REFUNDED ? bill.amount : null, "vendorType", vendorType(bill));
    }
}
