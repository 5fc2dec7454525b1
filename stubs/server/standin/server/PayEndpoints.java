// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.taltevo.pay.order.PayOrderCommandResponse;
import com.taltevo.pay.order.QueryOrderPaymentStatusCommandResponse;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PayMethodDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.organization.pm.OrganizationOrderDTO;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * The billing service. Other parts open pay orders ({@link #newOrder}) and hand the app the old
 * (CommonOrderDTO) or new (PreOrderDTO) form. The pay server of the old pay screen answers at
 * {@code /EDS_PAY/pay/listPayStyles} and {@code /EDS_PAY/pay/createPayRecord}; the new one commits
 * at {@code /pay/payOrder} and tells the status at {@code /pay/queryOrderPaymentStatus}. Every order
 * stays unpaid: only a test marks one paid ({@link #setPaid}), which runs the owner's hook.
 * Also the property bill orders ({@code /pm/createPmBillOrder}): part or all of what is left to pay of
 * a seeded bill. Seed: seed/pay.json.
 */
public class PayEndpoints implements StandInServer.Endpoints {

    public static final int ERR_ORDER_EXPIRED = 10001;

    public static class Order {
        public final String orderNo;
        public final BigDecimal amount;
        public final String subject;
        public final String orderType;
        public final String commitToken = StandInServer.newToken();
        public final String nonce = StandInServer.newToken();
        public final long timestamp = System.currentTimeMillis();
        final Runnable onPaid;
        public boolean paid;
        /** The pay style or payment type the payer chose ("wechat", "alipay", "1", "8"). */
        public String channel;

        Order(String orderNo, BigDecimal amount, String subject, String orderType, Runnable onPaid) {
            this.orderNo = orderNo;
            this.amount = amount;
            this.subject = subject;
            this.orderType = orderType;
            this.onPaid = onPaid;
        }
    }

    private StandInServer server;
    private JsonObject seed;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextPmOrder = 880001;
    /** The property bills (seeded) by id, and what is left to pay of each. */
    private final Map<Long, JsonObject> bills = new LinkedHashMap<>();
    private final Map<Long, BigDecimal> unpaid = new LinkedHashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed = server.seed("pay");
        server.onRaw("/EDS_PAY", this::payServer);
        server.on("/pay/payOrder", this::payOrder);
        server.on("/pay/queryOrderPaymentStatus", c -> {
            Order order = byToken(c.param("orderCommitToken"));
            return server.make(QueryOrderPaymentStatusCommandResponse.class, "payStatus", (byte) (order.paid ? 1 : 0));
        });
        for (JsonElement bill : seed.getAsJsonArray("bills")) {
            bills.put(bill.getAsJsonObject().get("id").getAsLong(), bill.getAsJsonObject());
            unpaid.put(bill.getAsJsonObject().get("id").getAsLong(), bill.getAsJsonObject().get("amount").getAsBigDecimal());
        }
        server.on("/pm/createPmBillOrder", c -> {
            c.user();
            Long billId = c.param("billId") == null ? null : Long.valueOf(c.param("billId"));
            if (billId == null || !unpaid.containsKey(billId)) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "账单不存在");
            }
            BigDecimal amount = c.param("amount") == null ? null : new BigDecimal(c.param("amount"));
            if (amount == null || amount.signum() <= 0 || amount.compareTo(unpaid.get(billId)) > 0) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "支付金额应大于0且不超过未付的" + unpaid.get(billId).toPlainString() + "元");
            }
            // once paid, the amount is off the bill
            Order order = newOrder(String.valueOf(nextPmOrder++), amount, c.param("description"), "wuye",
                    () -> unpaid.put(billId, unpaid.get(billId).subtract(amount)));
            return server.make(OrganizationOrderDTO.class, "orderNo", order.orderNo, "name", order.subject,
                    "description", bills.get(billId).get("name").getAsString(), "amount", order.amount,
                    "appKey", merchant("appKey"), "signature", sign(order), "timestamp", order.timestamp, "randomNum", 7);
        });
    }

    /** Opens an unpaid order; onPaid (may be null) runs when it is paid. */
    public synchronized Order newOrder(String orderNo, BigDecimal amount, String subject, String orderType, Runnable onPaid) {
        Order order = new Order(orderNo, amount, subject, orderType, onPaid);
        orders.put(orderNo, order);
        return order;
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    /** The order opened last, or null. */
    public synchronized Order lastOrder() {
        Order last = null;
        for (Order order : orders.values()) {
            last = order;
        }
        return last;
    }

    /** Test hook: the payer paid the order in the pay channel. */
    public void setPaid(String orderNo) {
        synchronized (server) {
            Order order = orders.get(orderNo);
            if (order == null || order.paid) {
                throw new IllegalStateException("no unpaid order " + orderNo);
            }
            order.paid = true;
            if (order.onPaid != null) {
                order.onPaid.run();
            }
            server.log("pay: order " + orderNo + " paid");
        }
    }

    /** The order as the old pay screen takes it. */
    public CommonOrderDTO commonOrder(Order order) {
        return server.make(CommonOrderDTO.class, "orderNo", order.orderNo, "orderType", order.orderType,
                "subject", order.subject, "body", order.subject, "totalFee", order.amount,
                "appKey", merchant("appKey"), "signature", sign(order), "timestamp", order.timestamp, "randomNum", 7);
    }

    /** The order as the new pay screen takes it (orderId: the owner's order id). */
    public PreOrderDTO preOrder(Order order, long orderId) {
        List<PayMethodDTO> methods = new ArrayList<>();
        String extend = "{\"getOrderInfoUrl\":\"" + server.getBaseUrl() + server.prefix() + "/pay/queryOrderPaymentStatus\"}";
        for (JsonElement type : seed.getAsJsonArray("paymentTypes")) {
            methods.add(server.make(PayMethodDTO.class, "paymentType", type.getAsByte(), "extendInfo", extend));
        }
        return server.make(PreOrderDTO.class, "orderId", orderId, "payMethod", methods,
                "orderCommitUrl", server.getBaseUrl() + server.prefix() + "/pay/payOrder",
                "orderCommitToken", order.commitToken, "orderCommitNonce", order.nonce,
                "orderCommitTimestamp", order.timestamp);
    }

    private Object payOrder(Call c) throws ApiError {
        Order order = byToken(c.param("orderCommitToken"));
        String type = c.param("paymentType");
        order.channel = type;
        String payInfo;
        if ("1".equals(type)) {
            JsonObject wechat = new JsonObject();
            wechat.addProperty("appId", merchant("wechatAppId"));
            wechat.addProperty("partnerId", merchant("partnerId"));
            wechat.addProperty("prepayId", "wx" + order.commitToken);
            wechat.addProperty("extend", "Sign=WXPay");
            wechat.addProperty("nonce", order.nonce);
            wechat.addProperty("timestamp", String.valueOf(order.timestamp / 1000));
            wechat.addProperty("sign", sign(order));
            payInfo = wechat.toString();
        } else if ("8".equals(type)) {
            payInfo = server.getBaseUrl() + "/EDS_PAY/qr/" + order.orderNo;
        } else {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "unsupported payment type " + type);
        }
        server.log("pay: order " + order.orderNo + " committed, type " + type);
        return server.make(PayOrderCommandResponse.class, "paymentType", Byte.valueOf(type), "payInfo", payInfo);
    }

    private Order byToken(String token) throws ApiError {
        synchronized (this) {
            for (Order order : orders.values()) {
                if (order.commitToken.equals(token)) {
                    return order;
                }
            }
        }
        throw new ApiError(ERR_ORDER_EXPIRED, "no such order");
    }

    // The old pay server: {"body": {...}} in, {"errorCode", "content", "response" | "data"} out.
    private void payServer(HttpExchange exchange, String path, Map<String, String> params, String type, byte[] body)
            throws IOException {
        JsonObject answer = new JsonObject();
        synchronized (server) {
            JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("body");
            if (path.endsWith("/pay/listPayStyles")) {
                answer.addProperty("errorCode", 200);
                answer.add("response", seed.getAsJsonArray("payStyles"));
            } else if (path.endsWith("/pay/createPayRecord")) {
                Order order = order(in.get("orderNo").getAsString());
                if (order == null || order.paid) {
                    answer.addProperty("errorCode", ERR_ORDER_EXPIRED);
                    answer.addProperty("content", "order expired");
                } else {
                    String style = in.get("onlinePayStyleNo").getAsString();
                    order.channel = style;
                    answer.addProperty("errorCode", 200);
                    if ("wechat".equals(style)) {
                        JsonObject data = new JsonObject();
                        data.addProperty("appid", merchant("wechatAppId"));
                        data.addProperty("partnerid", merchant("partnerId"));
                        data.addProperty("prepayid", "wx" + order.commitToken);
                        data.addProperty("package", "Sign=WXPay");
                        data.addProperty("noncestr", order.nonce);
                        data.addProperty("timestamp", String.valueOf(order.timestamp / 1000));
                        data.addProperty("sign", sign(order));
                        answer.add("data", data);
                    } else {
                        answer.addProperty("data", "out_trade_no=\"" + order.orderNo + "\"&total_fee=\"" + order.amount
                                + "\"&subject=\"" + order.subject + "\"&sign=\"" + sign(order) + "\"");
                    }
                    server.log("pay: order " + order.orderNo + " record, style " + style);
                }
            } else {
                answer.addProperty("errorCode", 404);
            }
        }
        server.sendJson(exchange, answer);
    }

    private String merchant(String name) {
        return seed.getAsJsonObject("merchant").get(name).getAsString();
    }

    private static String sign(Order order) {
        return Integer.toHexString((order.orderNo + order.amount + order.nonce).hashCode());
    }
}
