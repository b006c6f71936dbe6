// Stand-in for the WD pay server: orders, pay ways, order queries, role info (see the class comment).
package localserver;

import com.bradalin.pack.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WD pay server (order create, pay ways, play create, order query v1 and v2, role info), installed
 * on the LocalServer with the WdApi whose key checks the sign and whose tokens name the player. Orders are kept in
 * memory and every answer is computed from the request. No payment is ever made here: an order stays unpaid
 * until a test (or the example) calls markPaid.
 */
public final class WdPayApi {

    /** One order, as the pay dialog's status string gives it back. */
    public static final class Order {
        public final String orderNo;
        public final String uid;
        public final Map<String, String> fields = new TreeMap<>();
        public volatile boolean paid;

        Order(String orderNo, String uid) {
            this.orderNo = orderNo;
            this.uid = uid;
        }
    }

    /** The pay ways offered: way id to channel (9 Alipay, 8 WeChat scan, 2 WeChat H5). */
    private final Map<String, String> ways = new LinkedHashMap<>();

    private final WdApi api;
    private final String baseUrl;
    /** The pay server's own key for the order sign that play create must bring back. */
    private final String secret = Long.toHexString(new SecureRandom().nextLong());
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> gameOrders = new ConcurrentHashMap<>();
    private int nextOrder = 1;

    private WdPayApi(WdApi api, String baseUrl) {
        this.api = api;
        this.baseUrl = baseUrl;
        ways.put("1", "9");
        ways.put("2", "8");
        ways.put("3", "2");
    }

    public static WdPayApi install(LocalServer server, WdApi api) {
        WdPayApi pay = new WdPayApi(api, server.baseUrl());
        server.handle("/api/v3/mygame/order", (p, e) -> api.signed(p, () -> pay.createOrder(p)));
        server.handle("/api/v1/way/lists", (p, e) -> api.signed(p, () -> pay.payWays(p)));
        server.handle("/api/v1/play/create", (p, e) -> pay.play(p));
        server.handle("/api/v1/query/index", (p, e) -> api.signed(p, () -> pay.query(p)));
        server.handle("/api/v2/query/index", (p, e) -> api.signed(p, () -> pay.query(p)));
        server.handle("/api/v1/role/index", (p, e) -> api.signed(p, () -> pay.role(p)));
        server.handle("/pay/alipay", (p, e) -> pay.cashier(p));
        return pay;
    }

    /** Marks an order paid, as the payment provider's notice would; false for an unknown order. */
    public boolean markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order != null) {
            order.paid = true;
        }
        return order != null;
    }

    private String createOrder(Map<String, String> p) throws Exception {
        WdApi.Account a = api.byToken(p.get("access_token"));
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        BigDecimal amt;
        try {
            amt = new BigDecimal(p.getOrDefault("amt", ""));
        } catch (NumberFormatException e) {
            amt = BigDecimal.ZERO;
        }
        if (amt.signum() <= 0 || amt.scale() > 2) {
            return WdApi.error(6003, "订单金额有误");
        }
        if (p.getOrDefault("goods_id", "").isEmpty() || p.getOrDefault("goods_name", "").isEmpty()) {
            return WdApi.error(6004, "商品信息不完整");
        }
        String gameOrderNo = p.getOrDefault("game_order_no", "");
        if (gameOrderNo.isEmpty() || gameOrders.putIfAbsent(p.get("gid") + ":" + gameOrderNo, a.uid) != null) {
            return WdApi.error(6005, "游戏订单号为空或重复");
        }
        Order order;
        synchronized (this) {
            order = new Order(String.format("WD%s%04d", p.get("tm"), nextOrder++), a.uid);
        }
        for (String k : new String[]{"gid", "pid", "mid", "client", "access_token", "tm", "goods_id", "goods_name", "goods_desc"}) {
            order.fields.put(k, p.getOrDefault(k, ""));
        }
        order.fields.put("m_order_no", order.orderNo);
        order.fields.put("amt", amt.toPlainString());
        order.fields.put("sign", sign(order.fields));
        orders.put(order.orderNo, order);

        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> f : order.fields.entrySet()) {
            boolean text = f.getKey().startsWith("goods_n") || f.getKey().startsWith("goods_d");
            query.append(query.length() == 0 ? "?" : "&").append(f.getKey()).append('=')
                    .append(text ? URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8) : f.getValue());
        }
        String total = amt.setScale(2).toPlainString();
        query.append("&floatTotalAmt=").append(total).append("&floatDiscountAmt=0.00&intDiscountType=0&strDiscountType=")
                .append(URLEncoder.encode("无优惠", StandardCharsets.UTF_8));
        String status = Base64.getEncoder().encodeToString((baseUrl + "/pay" + query).getBytes(StandardCharsets.UTF_8));
        return WdApi.ok(new JSONObject().put("my_order_no", order.orderNo).put("status", status));
    }

    private String payWays(Map<String, String> p) throws Exception {
        if (p.getOrDefault("gid", "").isEmpty() || p.getOrDefault("pid", "").isEmpty()) {
            return WdApi.error(6006, "游戏参数有误");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> w : ways.entrySet()) {
            list.put(new JSONObject().put("id", Integer.parseInt(w.getKey())).put("channel", Integer.parseInt(w.getValue())));
        }
        return WdApi.ok(list);
    }

    /** Signed with the order's own sign; answers the pay URL (channel 2) or the QR code text (8, 9). */
    private String play(Map<String, String> p) throws Exception {
        Order order = orders.get(p.getOrDefault("m_order_no", ""));
        if (order == null) {
            return WdApi.error(6010, "订单不存在");
        }
        Map<String, String> fields = new TreeMap<>(p);
        fields.remove("way");
        fields.remove("channel");
        fields.remove("sign");
        if (!sign(fields).equals(p.get("sign")) || !order.fields.get("sign").equals(p.get("sign"))) {
            return WdApi.error(1002, "签名错误");
        }
        WdApi.Account a = api.byToken(p.get("access_token"));
        if (a == null || !a.uid.equals(order.uid)) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        if (order.paid) {
            return WdApi.error(6011, "订单已支付");
        }
        String channel = p.getOrDefault("channel", "");
        if (!channel.equals(ways.get(p.get("way")))) {
            return WdApi.error(6012, "支付方式不可用");
        }
        String cashier = baseUrl + "/pay/alipay?m_order_no=" + order.orderNo;
        switch (channel) {
            case "9":
                return WdApi.ok(new JSONObject().put("QRcode", cashier));
            case "8":
                return WdApi.ok(new JSONObject().put("QRcode", baseUrl + "/pay/wxqr?m_order_no=" + order.orderNo));
            default:
                return WdApi.ok(new JSONObject().put("url", "weixin://wap/pay?prepayid=" + order.orderNo));
        }
    }

    /** The Alipay cashier page of an order: its pay link is the one the SDK's Alipay intercept takes. */
    private String cashier(Map<String, String> p) {
        Order order = orders.get(p.getOrDefault("m_order_no", ""));
        if (order == null) {
            return "<html><body>订单不存在</body></html>";
        }
        return "<html><body><p>" + order.fields.get("goods_name") + " ¥" + order.fields.get("amt") + "</p>"
                + "<a href=\"alipays://platformapi/startapp?appId=20000125&orderNo=" + order.orderNo + "\">支付宝支付</a></body></html>";
    }

    private String query(Map<String, String> p) throws Exception {
        WdApi.Account a = api.byToken(p.get("access_token"));
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        Order order = orders.get(p.getOrDefault("m_order_no", ""));
        if (order == null || !order.uid.equals(a.uid)) {
            return WdApi.error(6010, "订单不存在");
        }
        return WdApi.ok(new JSONObject().put("m_order_no", order.orderNo).put("amt", order.fields.get("amt"))
                .put("play", order.paid ? "1" : "0"));
    }

    private String role(Map<String, String> p) throws Exception {
        WdApi.Account a = api.byToken(p.get("access_token"));
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        JSONObject role;
        try {
            role = new JSONObject(p.getOrDefault("role_info", ""));
        } catch (Exception e) {
            role = new JSONObject();
        }
        if (role.optString("roleId").isEmpty() || role.optString("serverId").isEmpty()) {
            return WdApi.error(6020, "角色信息不完整");
        }
        return WdApi.ok(new JSONObject().put("uid", a.uid).put("action", p.getOrDefault("action", ""))
                .put("role_id", role.optString("roleId")).put("server_id", role.optString("serverId")));
    }

    /** Sorted non-empty fields, then the pay server's key, MD5. */
    private String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> f : new TreeMap<>(fields).entrySet()) {
            if (!f.getValue().isEmpty()) {
                text.append(f.getKey()).append('=').append(f.getValue().trim()).append('&');
            }
        }
        return Md5Util.md5String(text + secret);
    }
}
