// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.rest.organization.ListOrganizationContactCommandResponse;
import com.taltevo.rest.organization.OrgAddressDTO;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.parking.GetParkingCarNumsResponse;
import com.taltevo.rest.parking.ListParkingCarSeriesResponse;
import com.taltevo.rest.parking.ListParkingCarVerificationsResponse;
import com.taltevo.rest.parking.ListParkingCardRequestResponse;
import com.taltevo.rest.parking.ListParkingRechargeOrdersResponse;
import com.taltevo.rest.parking.OpenCardInfoDTO;
import com.taltevo.rest.parking.ParkingAttachmentDTO;
import com.taltevo.rest.parking.ParkingCarLocationDTO;
import com.taltevo.rest.parking.ParkingCarLockInfoDTO;
import com.taltevo.rest.parking.ParkingCarSerieDTO;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;
import com.taltevo.rest.parking.ParkingCardDTO;
import com.taltevo.rest.parking.ParkingCardRequestDTO;
import com.taltevo.rest.parking.ParkingCardRequestTypeDTO;
import com.taltevo.rest.parking.ParkingExpiredRechargeInfoDTO;
import com.taltevo.rest.parking.ParkingFlowConstant;
import com.taltevo.rest.parking.ParkingFreeSpaceNumDTO;
import com.taltevo.rest.parking.ParkingInvoiceTypeDTO;
import com.taltevo.rest.parking.ParkingLotDTO;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;
import com.taltevo.rest.parking.ParkingRechargeRateDTO;
import com.taltevo.rest.parking.ParkingRequestCardConfigDTO;
import com.taltevo.rest.parking.ParkingTempFeeDTO;
import com.taltevo.rest.parking.clearance.CheckAuthorityResponse;
import com.taltevo.rest.parking.clearance.ParkingClearanceConst;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * Parking lots of a community (seed/parking.json: lots with their feature flags, rates and card
 * settings, invoice types, the cars parked now, monthly cards, car brands, release operators).
 * Temporary fees and card recharges become pay orders (PayEndpoints); when one is paid the order
 * is recharged (a card's end date moves on). Card applications queue or wait for documents,
 * vehicles are bound (verified by the lot's staff through {@link #verifyVehicle}), cars are found
 * and locked, and release operators log cars to let out (a flow case for the guards). Also the
 * addresses and contacts of the companies the card and reservation forms read (seed/social.json).
 */
public class ParkingEndpoints implements StandInServer.Endpoints {

    public static final int ERR_PARKING = 10010;
    private static final long MINUTE = 60 * 1000L;

    static class Car {
        long lotId;
        String plate;
        long entryTime;
        long paidUntil;
        String location;
        byte lockStatus;
        Long lockTime;
    }

    static class Card {
        long lotId;
        String plate;
        String cardNumber;
        String cardType;
        String ownerName;
        String ownerPhone;
        long endTime;
        boolean renewable;
    }

    static class RechargeOrder {
        long id;
        long userId;
        long lotId;
        String plate;
        byte type;
        int monthCount;
        BigDecimal price;
        Byte status;
        long createTime = System.currentTimeMillis();
        Long paidTime;
        Long startPeriod;
        Long endPeriod;
        Long parkingTime;
        Long delayTime;
        String ownerName;
        Long requestId;
        PayEndpoints.Order pay;
    }

    static class Verification {
        long id;
        String userPhone;
        long lotId;
        String plate;
        String ownerName;
        String ownerPhone;
        byte status;
        long createTime = System.currentTimeMillis();
        Long flowCaseId;
        List<ParkingAttachmentDTO> attachments = new ArrayList<>();
    }

    static class CardRequest {
        long id;
        long userId;
        long lotId;
        String plate;
        String ownerName;
        String ownerPhone;
        String cardTypeId;
        String carBrand;
        String carSerieName;
        String carColor;
        String identityCard;
        byte status;
        long createTime = System.currentTimeMillis();
        Long flowCaseId;
        List<ParkingAttachmentDTO> attachments = new ArrayList<>();
    }

    private StandInServer server;
    private JsonObject seed;
    private final Map<Long, JsonObject> lots = new LinkedHashMap<>();
    private final List<Car> cars = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final Map<Long, RechargeOrder> orders = new LinkedHashMap<>();
    private final Map<Long, Verification> verifications = new LinkedHashMap<>();
    private final Map<Long, CardRequest> requests = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("parking");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("lots")) {
            lots.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("parkedCars")) {
            JsonObject o = e.getAsJsonObject();
            Car car = new Car();
            car.lotId = o.get("lotId").getAsLong();
            car.plate = o.get("plateNumber").getAsString();
            car.entryTime = now - o.get("entryMinutesAgo").getAsLong() * MINUTE;
            car.location = o.get("location").getAsString();
            cars.add(car);
        }
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            JsonObject o = e.getAsJsonObject();
            Card card = new Card();
            card.lotId = o.get("lotId").getAsLong();
            card.plate = o.get("plateNumber").getAsString();
            card.cardNumber = o.get("cardNumber").getAsString();
            card.cardType = o.get("cardType").getAsString();
            card.ownerName = o.get("plateOwnerName").getAsString();
            card.ownerPhone = o.get("plateOwnerPhone").getAsString();
            card.endTime = now + o.get("endInDays").getAsLong() * 24 * 60 * MINUTE;
            card.renewable = o.has("renewable") && o.get("renewable").getAsBoolean();
            cards.add(card);
        }

        for (JsonElement e : seed.getAsJsonArray("vehicles")) {
            JsonObject o = e.getAsJsonObject();
            Verification v = new Verification();
            v.id = nextId++;
            v.userPhone = o.get("phone").getAsString();
            v.lotId = o.get("lotId").getAsLong();
            v.plate = o.get("plateNumber").getAsString();
            v.ownerName = o.get("plateOwnerName").getAsString();
            v.ownerPhone = v.userPhone;
            v.status = 3;
            verifications.put(v.id, v);
        }
        server.onRaw("/parking-web", this::vipPage);
        server.on("/parking/listParkingLots", c -> {
            c.user();
            List<ParkingLotDTO> list = new ArrayList<>();
            for (JsonObject lot : lots.values()) {
                if (lot.get("ownerId").getAsString().equals(c.param("ownerId"))) {
                    list.add(lotDTO(lot));
                }
            }
            return list;
        });
        server.on("/parking/getParkingCarNums", c -> server.make(GetParkingCarNumsResponse.class,
                "carNum", carsIn(lot(c).get("id").getAsLong())));
        server.on("/parking/getFreeSpaceNum", c -> {
            JsonObject lot = lot(c);
            return server.make(ParkingFreeSpaceNumDTO.class,
                    "freeSpaceNum", lot.get("capacity").getAsInt() - carsIn(lot.get("id").getAsLong()));
        });
        server.on("/parking/getCarLocation", c -> {
            c.user();
            JsonObject lot = lot(c);
            Car car = car(lot, c.param("plateNumber"));
            return car == null ? null : server.make(ParkingCarLocationDTO.class, "plateNumber", car.plate,
                    "parkingLotName", lot.get("name").getAsString(), "location", car.location, "entryTime", car.entryTime);
        });
        server.on("/parking/getParkingTempFee", c -> {
            c.user();
            JsonObject lot = lot(c);
            Car car = car(lot, c.param("plateNumber"));
            if (car == null) {
                return null;
            }
            long minutes = parkedMinutes(car);
            return server.make(ParkingTempFeeDTO.class, "plateNumber", car.plate, "price", tempFee(lot, car),
                    "entryTime", car.entryTime, "parkingTime", minutes, "orderToken", car.plate + "@" + car.entryTime);
        });
        server.on("/parking/createParkingTempOrder", c -> payable(c, tempOrder(c), false));
        server.on("/parking/createParkingTempOrderV2", c -> payable(c, tempOrder(c), true));
        server.on("/parking/getParkingCards", c -> {
            Account account = c.user();
            JsonObject lot = lot(c);
            List<ParkingCardDTO> list = new ArrayList<>();
            for (Card card : cards) {
                if (card.lotId == lot.get("id").getAsLong() && card.plate.equals(c.param("plateNumber"))) {
                    list.add(cardDTO(card));
                }
            }
            server.log("parking: " + account.phone + " cards of " + c.param("plateNumber") + ": " + list.size());
            return list;
        });
        server.on("/parking/listParkingRechargeRates", c -> {
            c.user();
            List<ParkingRechargeRateDTO> list = new ArrayList<>();
            JsonObject lot = lot(c);
            for (JsonElement r : lot.getAsJsonArray("rates")) {
                JsonObject rate = r.getAsJsonObject().deepCopy();
                rate.addProperty("price", ratePrice(lot, rate));
                list.add(server.as(rate, ParkingRechargeRateDTO.class));
            }
            return list;
        });
        server.on("/parking/listParkingInvoiceTypes", c -> {
            lot(c);
            List<ParkingInvoiceTypeDTO> list = new ArrayList<>();
            for (JsonElement t : seed.getAsJsonArray("invoiceTypes")) {
                list.add(server.as(t, ParkingInvoiceTypeDTO.class));
            }
            return list;
        });
        server.on("/parking/getExpiredRechargeInfo", c -> {
            c.user();
            Card card = card(lot(c), c.param("plateNumber"));
            if (card == null || !card.renewable || card.endTime >= System.currentTimeMillis()) {
                return null;
            }
            JsonObject rate = monthlyRate(lot(c));
            int months = monthsToCover(card.endTime);
            return server.make(ParkingExpiredRechargeInfoDTO.class, "rateName", months + "个月", "rateToken",
                    rate.get("rateToken").getAsString(), "monthCount", months, "endPeriod", addMonths(card.endTime, months),
                    "price", ratePrice(lot(c), rate).multiply(BigDecimal.valueOf(months)));
        });
        server.on("/parking/createParkingRechargeOrder", c -> payable(c, rechargeOrder(c), false));
        server.on("/parking/createParkingRechargeOrderV2", c -> payable(c, rechargeOrder(c), true));
        server.on("/parking/getRechargeOrderResult", c -> {
            Account account = c.user();
            RechargeOrder order = orders.get(Long.valueOf(c.param("orderId")));
            if (order == null || order.userId != account.id) {
                throw new ApiError(ERR_PARKING, "订单不存在");
            }
            return orderDTO(order);
        });
        server.on("/parking/listParkingRechargeOrders", c -> {
            Account account = c.user();
            long lotId = lot(c).get("id").getAsLong();
            List<ParkingRechargeOrderDTO> list = new ArrayList<>();
            for (RechargeOrder order : orders.values()) {
                if (order.userId == account.id && order.lotId == lotId && order.status != null) {
                    list.add(0, orderDTO(order));
                }
            }
            return server.make(ListParkingRechargeOrdersResponse.class, "orders", list);
        });

        server.on("/parking/getParkingCarLockInfo", c -> {
            Account account = c.user();
            JsonObject lot = lot(c);
            Car car = car(lot, c.param("plateNumber"));
            if (car == null) {
                return null;
            }
            Verification v = verification(account, lot, car.plate);
            byte flag = v == null || v.status == 2 ? 0 : v.status;
            return server.make(ParkingCarLockInfoDTO.class, "plateNumber", car.plate, "parkingLotId", car.lotId,
                    "parkingLotName", lot.get("name").getAsString(), "carVerificationFlag", flag,
                    "plateOwnerName", v == null ? null : v.ownerName, "lockStatus", car.lockStatus,
                    "lockCarTime", car.lockTime, "entryTime", car.entryTime,
                    "flowCaseUrl", v == null ? null : "zl://parking/car-verification?id=" + v.id);
        });
        server.on("/parking/lockParkingCar", c -> {
            Account account = c.user();
            JsonObject lot = lot(c);
            Car car = car(lot, c.param("plateNumber"));
            Verification v = car == null ? null : verification(account, lot, car.plate);
            if (v == null || v.status != 3) {
                throw new ApiError(ERR_PARKING, "车辆未认证");
            }
            // the app sends the state the car is in; the lock turns it over
            if (Byte.parseByte(c.param("lockStatus")) != car.lockStatus) {
                throw new ApiError(ERR_PARKING, "车辆状态已变化，请刷新");
            }
            car.lockStatus = (byte) (car.lockStatus == 1 ? 0 : 1);
            car.lockTime = System.currentTimeMillis();
            server.log("parking: " + car.plate + (car.lockStatus == 1 ? " locked" : " unlocked"));
            return null;
        });
        server.on("/parking/listParkingCarVerifications", c -> {
            Account account = c.user();
            long lotId = lot(c).get("id").getAsLong();
            List<ParkingCarVerificationDTO> list = new ArrayList<>();
            for (Verification v : verifications.values()) {
                if (v.userPhone.equals(account.phone) && v.lotId == lotId) {
                    list.add(verificationDTO(v));
                }
            }
            int size = c.param("pageSize") == null ? list.size() : Integer.parseInt(c.param("pageSize"));
            return server.make(ListParkingCarVerificationsResponse.class,
                    "requests", list.subList(0, Math.min(size, list.size())));
        });
        server.on("/parking/requestCarVerification", this::requestCarVerification);
        server.on("/parking/deleteCarVerification", c -> {
            Account account = c.user();
            Verification v = verifications.get(Long.valueOf(c.param("id")));
            if (v == null || !v.userPhone.equals(account.phone)) {
                throw new ApiError(ERR_PARKING, "车辆不存在");
            }
            verifications.remove(v.id);
            return null;
        });

        server.on("/parking/listParkingCarSeries", c -> {
            List<ParkingCarSerieDTO> list = new ArrayList<>();
            for (JsonElement b : seed.getAsJsonArray("carBrands")) {
                JsonObject brand = b.getAsJsonObject();
                if (c.param("parentId") == null) {
                    list.add(server.as(brand, ParkingCarSerieDTO.class));
                } else if (brand.get("id").getAsString().equals(c.param("parentId"))) {
                    for (JsonElement s : brand.getAsJsonArray("series")) {
                        list.add(server.as(s, ParkingCarSerieDTO.class));
                    }
                }
            }
            return server.make(ListParkingCarSeriesResponse.class, "carSeries", list);
        });
        server.on("/parking/getParkingRequestCardConfig", c -> server.as(lot(c).get("cardConfig"), ParkingRequestCardConfigDTO.class));
        server.on("/parking/listParkingCardRequestTypes", c -> {
            List<ParkingCardRequestTypeDTO> list = new ArrayList<>();
            for (JsonElement t : lot(c).getAsJsonObject("cardConfig").getAsJsonArray("requestTypes")) {
                list.add(server.as(t, ParkingCardRequestTypeDTO.class));
            }
            return list;
        });
        server.on("/parking/requestParkingCard", this::requestParkingCard);
        server.on("/parking/listParkingCardRequests", c -> {
            Account account = c.user();
            long lotId = lot(c).get("id").getAsLong();
            List<ParkingCardRequestDTO> list = new ArrayList<>();
            String plate = c.param("plateNumber");
            for (CardRequest r : requests.values()) {
                if (r.userId == account.id && r.lotId == lotId && (plate == null || plate.isEmpty() || plate.equals(r.plate))) {
                    list.add(0, requestDTO(r));
                }
            }
            return server.make(ListParkingCardRequestResponse.class, "requests", list);
        });
        server.on("/parking/getOpenCardInfo", c -> {
            Account account = c.user();
            CardRequest r = requests.get(Long.valueOf(c.param("parkingRequestId")));
            if (r == null || r.userId != account.id || r.status != 4) {
                throw new ApiError(ERR_PARKING, "申请未通过");
            }
            JsonObject type = requestType(lots.get(r.lotId), r.cardTypeId);
            int months = lots.get(r.lotId).getAsJsonObject("cardConfig").get("requestMonthCount").getAsInt();
            long today = System.currentTimeMillis();
            BigDecimal price = type.get("price").getAsBigDecimal();
            return server.make(OpenCardInfoDTO.class, "parkingLotId", r.lotId, "plateNumber", r.plate,
                    "cardNumber", "N-" + r.id, "rateToken", "open-" + r.id, "rateName", months + "个月",
                    "cardType", type.get("cardTypeName").getAsString(), "price", price,
                    "payMoney", price.multiply(BigDecimal.valueOf(months)), "openDate", today, "expireDate", addMonths(today, months));
        });

        server.on("/org/listOrganizationAddresses", c -> {
            c.user();
            List<OrgAddressDTO> list = new ArrayList<>();
            JsonArray addresses = seed.getAsJsonObject("orgAddresses").getAsJsonArray(c.param("organizationId"));
            for (int i = 0; addresses != null && i < addresses.size(); i++) {
                list.add(server.as(addresses.get(i), OrgAddressDTO.class));
            }
            return list;
        });
        server.on("/org/listOrganizationContacts", c -> {
            c.user();
            List<OrganizationContactDTO> members = new ArrayList<>();
            for (JsonElement company : server.seed("social").getAsJsonArray("companies")) {
                if (!company.getAsJsonObject().get("id").getAsString().equals(c.param("organizationId"))) {
                    continue;
                }
                for (JsonElement p : company.getAsJsonObject().getAsJsonArray("contacts")) {
                    JsonObject contact = p.getAsJsonObject();
                    String keywords = c.param("keywords");
                    if (keywords == null || contact.get("phone").getAsString().contains(keywords)
                            || contact.get("name").getAsString().contains(keywords)) {
                        members.add(server.make(OrganizationContactDTO.class, "contactName", contact.get("name").getAsString(),
                                "contactToken", contact.get("phone").getAsString()));
                    }
                }
            }
            return server.make(ListOrganizationContactCommandResponse.class, "members", members);
        });
        server.on("/clearance/checkAuthority", c -> {
            Account account = c.user();
            boolean operator = false;
            for (JsonElement phone : seed.getAsJsonObject("clearance").getAsJsonArray("operators")) {
                operator |= phone.getAsString().equals(account.phone);
            }
            return server.make(CheckAuthorityResponse.class, "status", (byte) (operator ? 1 : 0),
                    "message", operator ? null : "您没有车辆放行权限");
        });
        server.on("/clearance/createClearanceLog", c -> {
            Account account = c.user();
            JsonObject lot = lots.get(Long.valueOf(c.param("parkingLotId")));
            if (lot == null || c.param("plateNumber") == null) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "参数错误");
            }
            // the release is a case for the gate's guards, and the operator's record
            String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(c.param("clearanceTime")));
            server.part(FlowEndpoints.class).openCase(ParkingClearanceConst.MODULE_ID, "车辆放行",
                    "车辆放行 " + c.param("plateNumber"), lot.get("name").getAsString() + " " + day + " " + c.param("remarks"),
                    account.id, staff());
            return null;
        });
    }

    // --- the lot's staff ---------------------------------------------------------------------

    /** The lot's staff checked the documents of a vehicle: it becomes verified (or failed). */
    public void verifyVehicle(String plate, boolean ok) {
        synchronized (server) {
            for (Verification v : verifications.values()) {
                if (v.plate.equals(plate) && v.status == 1) {
                    v.status = (byte) (ok ? 3 : 2);
                }
            }
        }
    }

    /** The lot's staff agreed a card application: it can be paid and opened. */
    public void approveCardRequest(String plate) {
        synchronized (server) {
            for (CardRequest r : requests.values()) {
                if (r.plate.equals(plate) && (r.status == 1 || r.status == 2)) {
                    r.status = 4;
                    if (r.flowCaseId != null) {
                        // the applicant's case waits at the "succeeded" node: the card is paid and opened from it
                        server.part(FlowEndpoints.class).toNode(r.flowCaseId, "审核通过，待办理",
                                server.gson().toJson(requestDTO(r)), "{\"nodeType\":\"SUCCEED\"}");
                    }
                }
            }
            moveUp();
        }
    }

    /** The applicant withdrew the case of an application: it is cancelled, and the ones behind it move up. */
    public void withdrawn(long caseId) {
        synchronized (server) {
            for (CardRequest r : requests.values()) {
                if (r.flowCaseId != null && r.flowCaseId == caseId) {
                    r.status = 0;
                    server.part(FlowEndpoints.class).toNode(caseId, "已撤销", server.gson().toJson(requestDTO(r)), null);
                }
            }
            moveUp();
        }
    }

    /** The monthly card of a plate in a lot, or null. */
    public synchronized ParkingCardDTO cardOf(long lotId, String plate) {
        for (Card card : cards) {
            if (card.lotId == lotId && card.plate.equals(plate)) {
                return cardDTO(card);
            }
        }
        return null;
    }

    // --- orders ---------------------------------------------------------------------------------

    private RechargeOrder tempOrder(Call c) throws ApiError {
        Account account = c.user();
        JsonObject lot = lot(c);
        Car car = car(lot, c.param("plateNumber"));
        if (car == null || !(car.plate + "@" + car.entryTime).equals(c.param("orderToken"))) {
            throw new ApiError(ERR_PARKING, "车辆已离场");
        }
        BigDecimal fee = tempFee(lot, car);
        if (c.param("price") == null || fee.compareTo(new BigDecimal(c.param("price"))) != 0) {
            throw new ApiError(ERR_PARKING, "费用已变化，请重新查询");
        }
        RechargeOrder order = newOrder(account, lot, car.plate, (byte) 2, fee);
        order.parkingTime = parkedMinutes(car);
        order.delayTime = lot.get("delayMinutes").getAsLong();
        return order;
    }

    private RechargeOrder rechargeOrder(Call c) throws ApiError {
        Account account = c.user();
        JsonObject lot = lot(c);
        String token = c.param("rateToken");
        BigDecimal price = c.param("price") == null ? null : new BigDecimal(c.param("price"));
        int months = c.param("monthCount") == null ? 0 : Integer.parseInt(c.param("monthCount"));
        if (token != null && token.startsWith("open-")) {
            CardRequest r = requests.get(Long.valueOf(token.substring(5)));
            if (r == null || r.status != 4) {
                throw new ApiError(ERR_PARKING, "申请未通过");
            }
            RechargeOrder order = newOrder(account, lot, r.plate, (byte) 1, price);
            order.monthCount = months;
            order.requestId = r.id;
            return order;
        }
        Card card = card(lot, c.param("plateNumber"));
        if (card == null) {
            throw new ApiError(ERR_PARKING, "该车没有月卡");
        }
        JsonObject rate = null;
        for (JsonElement r : lot.getAsJsonArray("rates")) {
            if (r.getAsJsonObject().get("rateToken").getAsString().equals(token)) {
                rate = r.getAsJsonObject();
            }
        }
        BigDecimal expected = rate == null ? null : ratePrice(lot, rate).multiply(
                BigDecimal.valueOf(months / rate.get("monthCount").getAsInt()));
        if (expected == null || price == null || expected.compareTo(price) != 0) {
            throw new ApiError(ERR_PARKING, "费率已变化");
        }
        RechargeOrder order = newOrder(account, lot, card.plate, (byte) 1, price);
        order.monthCount = months;
        order.ownerName = card.ownerName;
        return order;
    }

    private RechargeOrder newOrder(Account account, JsonObject lot, String plate, byte type, BigDecimal price) {
        RechargeOrder order = new RechargeOrder();
        order.id = nextId++;
        order.userId = account.id;
        order.lotId = lot.get("id").getAsLong();
        order.plate = plate;
        order.type = type;
        order.price = price;
        orders.put(order.id, order);
        return order;
    }

    private Object payable(Call c, final RechargeOrder order, boolean v2) {
        String subject = order.type == 2 ? "临时车缴费 " + order.plate : "月卡充值 " + order.plate;
        order.pay = server.part(PayEndpoints.class).newOrder(String.valueOf(order.id), order.price, subject,
                "parking", () -> paid(order));
        PayEndpoints pay = server.part(PayEndpoints.class);
        return v2 ? pay.preOrder(order.pay, order.id) : pay.commonOrder(order.pay);
    }

    // The pay channel reported the order paid: the temporary fee is settled, the card recharged.
    private void paid(RechargeOrder order) {
        long now = System.currentTimeMillis();
        order.paidTime = now;
        order.status = 2;
        if (order.type == 2) {
            Car car = car(lots.get(order.lotId), order.plate);
            if (car != null) {
                // the stay the fee paid for
                order.startPeriod = Math.max(car.entryTime, car.paidUntil);
                order.endPeriod = now;
                car.paidUntil = now;
            }
            return;
        }
        Card card = card(lots.get(order.lotId), order.plate);
        if (order.requestId != null) {
            CardRequest r = requests.get(order.requestId);
            r.status = 5;
            if (r.flowCaseId != null) {
                server.part(FlowEndpoints.class).complete(r.flowCaseId);
            }
            card = new Card();
            card.lotId = r.lotId;
            card.plate = r.plate;
            card.cardNumber = "N-" + r.id;
            card.cardType = requestType(lots.get(r.lotId), r.cardTypeId).get("cardTypeName").getAsString();
            card.ownerName = r.ownerName;
            card.ownerPhone = r.ownerPhone;
            card.endTime = now;
            cards.add(card);
        }
        // a recharge (or the renewal of an expired card) runs on from the card's end date
        order.startPeriod = card.endTime;
        card.endTime = addMonths(card.endTime, order.monthCount);
        order.endPeriod = card.endTime;
    }

    // --- applications and vehicles ---------------------------------------------------------------

    private Object requestParkingCard(Call c) throws ApiError {
        Account account = c.user();
        JsonObject lot = lot(c);
        String plate = c.param("plateNumber");
        if (plate == null || plate.length() < 3) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "车牌号错误");
        }
        for (CardRequest r : requests.values()) {
            if (r.lotId == lot.get("id").getAsLong() && r.plate.equals(plate) && r.status < 5) {
                throw new ApiError(ERR_PARKING, "该车牌已有申请");
            }
        }
        CardRequest r = new CardRequest();
        r.id = nextId++;
        r.userId = account.id;
        r.lotId = lot.get("id").getAsLong();
        r.plate = plate;
        r.ownerName = c.param("plateOwnerName");
        r.ownerPhone = c.param("plateOwnerPhone") != null ? c.param("plateOwnerPhone") : account.phone;
        r.cardTypeId = c.param("cardTypeId");
        r.carBrand = c.param("carBrand");
        r.carSerieName = c.param("carSerieName");
        r.carColor = c.param("carColor");
        r.identityCard = c.param("identityCard");
        r.attachments = attachments(c);
        requestType(lot, r.cardTypeId);
        // a queue lot lines the application up; the others wait for the staff to check the documents
        r.status = (byte) (lot.get("flowMode").getAsInt() == 1 ? 2 : 1);
        r.flowCaseId = staffCase(account, "月卡申请 " + plate, lot.get("name").getAsString() + " " + r.ownerName);
        requests.put(r.id, r);
        if (r.status == 2) {
            queueNode(r);
        }
        return requestDTO(r);
    }

    private Object requestCarVerification(Call c) throws ApiError {
        Account account = c.user();
        JsonObject lot = lot(c);
        String plate = c.param("plateNumber");
        byte type = c.param("requestType") == null ? 0 : Byte.parseByte(c.param("requestType"));
        Verification v = verification(account, lot, plate);
        if (v != null && (type == 2 || v.status == 3 || v.status == 1 && type != 1)) {
            return verificationDTO(v);
        }
        if (v == null) {
            v = new Verification();
            v.id = nextId++;
            v.userPhone = account.phone;
            v.lotId = lot.get("id").getAsLong();
            v.plate = plate;
            verifications.put(v.id, v);
        }
        v.ownerName = c.param("plateOwnerName");
        v.ownerPhone = c.param("plateOwnerPhone");
        v.attachments = attachments(c);
        // with its licence photos a request is a case for the lot's staff; without, the vehicle is only noted
        v.status = (byte) (v.attachments.isEmpty() ? 0 : 1);
        if (v.status == 1) {
            v.flowCaseId = staffCase(account, "车辆认证 " + plate, lot.get("name").getAsString() + " " + v.ownerName);
        }
        return verificationDTO(v);
    }

    // an application left the queue: the ones behind it move up
    private void moveUp() {
        for (CardRequest r : requests.values()) {
            if (r.status == 2) {
                queueNode(r);
            }
        }
    }

    // a queued application's case waits in the lot's queue, showing its place in it now
    private void queueNode(CardRequest r) {
        server.part(FlowEndpoints.class).toNode(r.flowCaseId, "排队中", server.gson().toJson(requestDTO(r)), null);
    }

    private List<ParkingAttachmentDTO> attachments(Call c) {
        List<ParkingAttachmentDTO> list = new ArrayList<>();
        for (int i = 0; c.param("attachments[" + i + "].contentUri") != null; i++) {
            list.add(server.make(ParkingAttachmentDTO.class,
                    "informationType", Byte.valueOf(c.param("attachments[" + i + "].informationType")),
                    "contentUrl", server.part(Uploads.class).urlOf(c.param("attachments[" + i + "].contentUri"))));
        }
        return list;
    }

    // --- helpers ----------------------------------------------------------------------------------

    /** The park's staff (the guards) with accounts. */
    private List<Long> staff() {
        List<Long> ids = new ArrayList<>();
        for (JsonElement phone : seed.getAsJsonObject("clearance").getAsJsonArray("guards")) {
            Account guard = server.part(CoreEndpoints.class).account(phone.getAsString());
            if (guard != null) {
                ids.add(guard.id);
            }
        }
        return ids;
    }

    private long staffCase(Account account, String title, String content) {
        return server.part(FlowEndpoints.class).openCase(ParkingFlowConstant.PARKING_RECHARGE_MODULE, "停车缴费",
                title, content, account.id, staff());
    }

    private JsonObject lot(Call c) throws ApiError {
        JsonObject lot = c.param("parkingLotId") == null ? null : lots.get(Long.valueOf(c.param("parkingLotId")));
        if (lot == null) {
            throw new ApiError(ERR_PARKING, "停车场不存在");
        }
        return lot;
    }

    // The lot's VIP reservation page (the lot's vipParkingUrl): its button opens the app's booking screen of the space.
    private void vipPage(com.sun.net.httpserver.HttpExchange exchange, String path, Map<String, String> params, String type,
                         byte[] body) throws java.io.IOException {
        String site = params.getOrDefault("rentalSiteID", "");
        String html = "<html><head><title>VIP车位预约</title></head><body><h3>VIP车位预约</h3>"
                + "<button onclick=\"taltevo.internal.router({route:'zl://resource-reservation/booking-v2?rentalSiteID="
                + site.replaceAll("[^0-9]", "") + "'})\">立即预约</button></body></html>";
        StandInServer.send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private ParkingLotDTO lotDTO(JsonObject lot) {
        JsonObject json = lot.deepCopy();
        if (json.has("vipParkingUrl")) {
            json.addProperty("vipParkingUrl", server.page(json.get("vipParkingUrl").getAsString()));
        }
        return server.as(json, ParkingLotDTO.class);
    }

    private int carsIn(long lotId) {
        int n = 0;
        for (Car car : cars) {
            n += car.lotId == lotId ? 1 : 0;
        }
        return n;
    }

    private Car car(JsonObject lot, String plate) {
        for (Car car : cars) {
            if (car.lotId == lot.get("id").getAsLong() && car.plate.equals(plate)) {
                return car;
            }
        }
        return null;
    }

    private Card card(JsonObject lot, String plate) {
        for (Card card : cards) {
            if (card.lotId == lot.get("id").getAsLong() && card.plate.equals(plate)) {
                return card;
            }
        }
        return null;
    }

    private Verification verification(Account account, JsonObject lot, String plate) {
        for (Verification v : verifications.values()) {
            if (v.userPhone.equals(account.phone) && v.lotId == lot.get("id").getAsLong() && v.plate.equals(plate)) {
                return v;
            }
        }
        return null;
    }

    private long parkedMinutes(Car car) {
        return (System.currentTimeMillis() - car.entryTime) / MINUTE;
    }

    // Whole hours since entry (or since the last payment), at the lot's rate, with its discount.
    private BigDecimal tempFee(JsonObject lot, Car car) {
        long since = Math.max(car.entryTime, car.paidUntil);
        long hours = (System.currentTimeMillis() - since + 60 * MINUTE - 1) / (60 * MINUTE);
        BigDecimal fee = lot.get("tempFeePerHour").getAsBigDecimal().multiply(BigDecimal.valueOf(hours));
        if (lot.has("tempFeeDiscountFlag") && lot.get("tempFeeDiscountFlag").getAsInt() == 1) {
            fee = fee.multiply(lot.get("tempFeeDiscount").getAsBigDecimal()).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
        }
        return fee.stripTrailingZeros();
    }

    // A rate's price online: with the lot's monthly-card discount (in tenths: 9.5 is 95%) when the lot offers it.
    private static BigDecimal ratePrice(JsonObject lot, JsonObject rate) {
        BigDecimal price = rate.get("price").getAsBigDecimal();
        if (lot.has("monthlyDiscountFlag") && lot.get("monthlyDiscountFlag").getAsInt() == 1) {
            price = price.multiply(lot.get("monthlyDiscount").getAsBigDecimal()).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
        }
        return price;
    }

    private JsonObject monthlyRate(JsonObject lot) {
        for (JsonElement r : lot.getAsJsonArray("rates")) {
            if (r.getAsJsonObject().get("monthCount").getAsInt() == 1) {
                return r.getAsJsonObject();
            }
        }
        return lot.getAsJsonArray("rates").get(0).getAsJsonObject();
    }

    private JsonObject requestType(JsonObject lot, String cardTypeId) {
        for (JsonElement t : lot.getAsJsonObject("cardConfig").getAsJsonArray("requestTypes")) {
            if (t.getAsJsonObject().get("cardTypeId").getAsString().equals(cardTypeId)) {
                return t.getAsJsonObject();
            }
        }
        return lot.getAsJsonObject("cardConfig").getAsJsonArray("requestTypes").get(0).getAsJsonObject();
    }

    private static int monthsToCover(long endTime) {
        int months = 1;
        while (addMonths(endTime, months) < System.currentTimeMillis()) {
            months++;
        }
        return months;
    }

    public static long addMonths(long time, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    private ParkingCardDTO cardDTO(Card card) {
        long now = System.currentTimeMillis();
        byte status = (byte) (card.endTime >= now ? 1 : card.renewable ? 3 : 2);
        return server.make(ParkingCardDTO.class, "parkingLotId", card.lotId, "plateNumber", card.plate,
                "cardNumber", card.cardNumber, "cardType", card.cardType, "plateOwnerName", card.ownerName,
                "plateOwnerPhone", card.ownerPhone, "endTime", card.endTime, "cardStatus", status,
                "isSupportOnlinePaid", (byte) 1);
    }

    private ParkingRechargeOrderDTO orderDTO(RechargeOrder o) {
        // an order whose payment the billing has not received is not recharged (ParkingRechargeOrderStatus 3: failed)
        return server.make(ParkingRechargeOrderDTO.class, "orderNo", String.valueOf(o.id), "rechargeType", o.type,
                "plateNumber", o.plate, "price", o.price, "monthCount", o.monthCount, "status", o.status != null ? o.status : (byte) 3,
                "errorDescription", o.status != null ? null : "未收到付款，订单未支付",
                "parkingLotName", lots.get(o.lotId).get("name").getAsString(), "plateOwnerName", o.ownerName,
                "startPeriod", o.startPeriod, "endPeriod", o.endPeriod, "paidTime", o.paidTime,
                "parkingTime", o.parkingTime, "delayTime", o.delayTime,
                // PaidTypeStatus: 1 Alipay, 2 WeChat
                "paidType", o.pay == null || o.pay.channel == null ? null : (byte) (o.pay.channel.contains("wechat") || "1".equals(o.pay.channel) ? 2 : 1));
    }

    private ParkingCarVerificationDTO verificationDTO(Verification v) {
        return server.make(ParkingCarVerificationDTO.class, "id", v.id, "parkingLotId", v.lotId, "plateNumber", v.plate,
                "plateOwnerName", v.ownerName, "plateOwnerPhone", v.ownerPhone, "status", v.status,
                "createTime", v.createTime, "attachments", v.attachments, "flowCaseId", v.flowCaseId);
    }

    private ParkingCardRequestDTO requestDTO(CardRequest r) {
        // the applications ahead of it in the lot's queue
        int ranking = 0;
        if (r.status == 2) {
            for (CardRequest other : requests.values()) {
                if (other.lotId == r.lotId && other.status == 2 && other.id < r.id) {
                    ranking++;
                }
            }
        }
        return server.make(ParkingCardRequestDTO.class, "id", r.id, "parkingLotId", r.lotId, "plateNumber", r.plate,
                "plateOwnerName", r.ownerName, "plateOwnerPhone", r.ownerPhone, "status", r.status,
                "ranking", r.status == 2 ? ranking : null, "createTime", r.createTime,
                "cardTypeName", requestType(lots.get(r.lotId), r.cardTypeId).get("cardTypeName").getAsString(),
                "carBrand", r.carBrand, "carSerieName", r.carSerieName, "carColor", r.carColor,
                "identityCard", r.identityCard, "attachments", r.attachments, "ownerType", "community", "flowCaseId", r.flowCaseId,
                "ownerId", lots.get(r.lotId).get("ownerId").getAsLong());
    }
}
