package localserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the 007 servers (the channel's common_channel.json and token check, the plugin's appInit, account and
 * pay servers), installed on a LocalServer under /007. Plain and in memory: accounts registered and checked, tokens
 * issued and checked, SMS codes kept for the reader (as a phone would get them: {@link #smsCode}), orders created
 * and left unpaid until a test calls {@link #markPaid}, role reports kept. Answers are {code, msg, data}: 200
 * success, 401 token expired, 400 any other refusal.
 */
public final class Sdk007Api {

    /** One account with its sub-account (small_id) and platform-currency balance. */
    public static final class Account {
        public final String userId;
        public String account, password, phone = "";
        public int balance;

        Account(String userId) {
            this.userId = userId;
        }
    }

    /** One order: the game's or a currency/VIP purchase. */
    public static final class Order {
        public final String orderSn, userId, amount;
        public final Map<String, String> request;
        public boolean paid;

        Order(String orderSn, String userId, String amount, Map<String, String> request) {
            this.orderSn = orderSn;
            this.userId = userId;
            this.amount = amount;
            this.request = request;
        }
    }

    /** The game's settings on the server: forced phone binding before pay. */
    public boolean bindPhone;
    public final List<Map<String, String>> roleReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> activations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The text served at /007/plugin.dat from the asked range ("Range: bytes=N-"), e.g. the plugin the host downloads. */
    public volatile String pluginFile = "";
    private final Map<String, Order> orders = new LinkedHashMap<>();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> smallTokens = new HashMap<>();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final String base;
    private int nextUserId = 10000;

    private interface Api {
        Object answer(Map<String, String> p) throws Refused;
    }

    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private Sdk007Api(LocalServer server) {
        base = server.baseUrl() + "/007";
    }

    /** Installs every 007 path on the server. */
    public static Sdk007Api install(LocalServer server) {
        final Sdk007Api api = new Sdk007Api(server);
        server.handle("/007/common_channel.json", (p, ex) -> api.gson.toJson(Map.of(
                "appInitUrl", api.base + "/appInit", "appInitChannelUrl", api.base + "/channel")));
        server.handle("/007/plugin.dat", (p, ex) -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            return api.pluginFile.substring(from);
        });
        api.on(server, "/channel/checkAuth", p -> {
            Account a = api.user(p.get("token"), p.get("auth"));
            if (!a.userId.equals(p.get("user_id"))) {
                throw new Refused(401, "token过期");
            }
            return a.userId;
        });
        api.on(server, "/channel/queryOrder", api::paidOrder);
        api.on(server, "/appInit", p -> {
            api.need(p, "appId", "agentId");
            Map<String, Object> m = new HashMap<>();
            m.put("api_url", api.base + "/api");
            m.put("pay_url", api.base + "/pay");
            m.put("refer_url", api.base);
            m.put("h5_url", api.base + "/h5");
            m.put("privacy_url", api.base + "/privacy.html");
            m.put("customer_url", api.base + "/kefu.html");
            m.put("bind_phone", api.bindPhone ? 1 : 0);
            m.put("game_name", "游戏" + p.get("appId"));
            return m;
        });
        api.on(server, "/api/order/tips", p -> Map.of("coupon_tips", "", "tips", "游戏" + p.get("appId") + "充值"));
        api.on(server, "/api/user/privaryUrl", p -> api.base + "/privacy.html");
        api.on(server, "/api/user/activation", p -> {
            api.activations.add(p);
            return "ok";
        });
        api.on(server, "/api/user/createRole", p -> {
            api.need(p, "role_id", "user_id");
            api.roleReports.add(p);
            return Map.of("role_id", p.get("role_id"));
        });
        api.on(server, "/api/user/register", p -> {
            api.need(p, "account", "password");
            if (api.accounts.containsKey(p.get("account"))) {
                throw new Refused(400, "账号已存在");
            }
            Account a = api.newAccount(p.get("account"), p.get("password"));
            return api.login(a);
        });
        api.on(server, "/api/user/login", p -> {
            api.need(p, "account", "password");
            Account a = api.accounts.get(p.get("account"));
            if (a == null) {
                throw new Refused(400, "账号不存在");
            }
            if (!a.password.equals(p.get("password"))) {
                throw new Refused(400, "密码错误");
            }
            return api.login(a);
        });
        api.on(server, "/api/user/sendSms", p -> api.sendSms(p));
        api.on(server, "/api/user/phoneRegisterLogin", p -> {
            api.checkSms(p);
            Account a = api.accounts.get(p.get("phone"));
            if (a == null) {
                a = api.newAccount(p.get("phone"), "");
                a.phone = a.account;
            }
            return api.login(a);
        });
        api.on(server, "/api/user/logout", p -> {
            Account a = api.user(p.get("token"), p.get("auth"));
            api.tokens.remove(p.get("token"));
            api.smallTokens.remove(p.get("auth"));
            return a.userId;
        });
        api.on(server, "/api/user/userInfo", p -> Map.of("phone", api.user(p.get("token"), p.get("auth")).phone));
        api.on(server, "/api/user/bindPhoneSms", p -> {
            api.user(p.get("token"), p.get("auth"));
            return api.sendSms(p);
        });
        api.on(server, "/api/user/bindPhone", p -> {
            Account a = api.user(p.get("token"), p.get("auth"));
            api.checkSms(p);
            a.phone = p.get("phone");
            return a.phone;
        });
        api.on(server, "/api/user/balance", p -> Map.of("balance", String.valueOf(api.user(p.get("token"), p.get("auth")).balance)));
        api.on(server, "/api/user/updatePassword", p -> {
            api.checkSms(p);
            Account a = api.accounts.get(p.get("account"));
            if (a == null || !a.phone.equals(p.get("phone"))) {
                throw new Refused(400, "账号与手机号不匹配");
            }
            if (p.get("password").length() < 6 || !p.get("password").equals(p.get("repassword"))) {
                throw new Refused(400, "两次密码不一致或少于6位");
            }
            a.password = p.get("password");
            api.tokens.values().removeIf(a::equals);
            api.smallTokens.values().removeIf(a::equals);
            return a.account;
        });
        api.on(server, "/pay/user/order", p -> {
            Account a = api.user(p.get("token"), p.get("auth"));
            api.need(p, "cp_order_sn", "product_id", "amount", "role_id");
            Order o = api.newOrder(a, p.get("amount"), p);
            return Map.of("order_sn", o.orderSn, "amount", o.amount, "pay_way",
                    List.of(Map.of("id", 6, "desc", "支付宝"), Map.of("id", 7, "desc", "微信")));
        });
        api.on(server, "/pay/user/getOrderPrice", p -> Map.of("pay_amount", String.valueOf(api.toPay(p))));
        api.on(server, "/pay/user/pay", p -> {
            api.need(p, "pay_way", "type");
            Order o = api.order(p.get("order_sn"));
            int toPay = api.toPay(p);
            if (toPay == 0) {
                api.user(p.get("token"), p.get("auth")).balance -= Integer.parseInt(o.amount);
                o.paid = true;
                return "";
            }
            return api.payLink(o, p.get("type"), p.get("pay_way"), toPay, false);
        });
        api.on(server, "/pay/user/walletPayment", p -> {
            Account a = api.user(p.get("token"), null);
            api.need(p, "pay_amount", "pay_way", "type");
            Order o = api.newOrder(a, p.get("pay_amount"), p);
            return Map.of("order_sn", o.orderSn, "url", api.payLink(o, p.get("type"), p.get("pay_way"), Integer.parseInt(o.amount), true));
        });
        api.on(server, "/pay/vipCardOrder", p -> {
            Account a = api.user(p.get("token"), p.get("auth"));
            api.need(p, "product_id");
            // 月卡每月 30 元：product_id 为月数
            Order o = api.newOrder(a, p.get("product_id").matches("\\d{1,2}") ? String.valueOf(30 * Integer.parseInt(p.get("product_id"))) : "", p);
            return Map.of("order_sn", o.orderSn, "amount", o.amount);
        });
        api.on(server, "/pay/vipCard/payment", p -> {
            api.user(p.get("token"), null);
            Order o = api.order(p.get("order_sn"));
            return Map.of("url", api.payLink(o, p.get("type"), p.get("pay_way"), Integer.parseInt(o.amount), true));
        });
        api.on(server, "/pay/user/queryOrder", api::paidOrder);
        api.on(server, "/pay/user/queryOrder2", api::paidOrder);
        return api;
    }

    /** The last SMS code sent to the phone, as the phone would show it; null when none. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The payment of the order arrives; platform-currency orders credit the balance. */
    public synchronized void markPaid(String orderSn) {
        Order o = orders.get(orderSn);
        o.paid = true;
        if (o.request.containsKey("pay_amount")) {
            accounts.values().stream().filter(a -> a.userId.equals(o.userId)).forEach(a -> a.balance += Integer.parseInt(o.amount));
        }
    }

    /** Every issued token times out, as after a long break. */
    public synchronized void expireTokens() {
        tokens.clear();
        smallTokens.clear();
    }

    /** The last order created, or null. */
    public synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            last = o;
        }
        return last;
    }

    private void on(LocalServer server, String path, Api api) {
        server.handle("/007" + path, (p, ex) -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                Object data;
            synchronized (this) {
                data = api.answer(p);
            }
                answer.put("code", 200);
                answer.put("msg", "成功");
                answer.put("data", data);
            } catch (Refused e) {
                answer.put("code", e.code);
                answer.put("msg", e.getMessage());
            }
            return gson.toJson(answer);
        });
    }

    private void need(Map<String, String> p, String... keys) throws Refused {
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                throw new Refused(400, "缺少参数" + key);
            }
        }
    }

    /** The account of a valid token (and small token, when given); else 401. */
    private Account user(String token, String auth) throws Refused {
        Account a = tokens.get(token);
        if (a == null || (auth != null && smallTokens.get(auth) != a)) {
            throw new Refused(401, "token过期");
        }
        return a;
    }

    private Account newAccount(String account, String password) {
        Account a = new Account(String.valueOf(++nextUserId));
        a.account = account;
        a.password = password;
        accounts.put(account, a);
        return a;
    }

    private Map<String, Object> login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String small = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        smallTokens.put(small, a);
        Map<String, Object> m = new HashMap<>();
        m.put("user_id", a.userId);
        m.put("nickname", a.account);
        m.put("token", token);
        m.put("small_id", a.userId + "01");
        m.put("small_token", small);
        m.put("phone", a.phone);
        m.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
        m.put("age_status", 3);
        m.put("birthday", "");
        m.put("extra_param", "");
        m.put("login_url", base + "/h5");
        return m;
    }

    private String sendSms(Map<String, String> p) throws Refused {
        need(p, "phone");
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(p.get("phone"), code);
        return "";
    }

    private void checkSms(Map<String, String> p) throws Refused {
        need(p, "phone", "code");
        if (!p.get("code").equals(smsCodes.get(p.get("phone")))) {
            throw new Refused(400, "验证码错误");
        }
        smsCodes.remove(p.get("phone"));
    }

    private Order newOrder(Account a, String amount, Map<String, String> p) throws Refused {
        try {
            amount = String.valueOf(Integer.parseInt(amount));
        } catch (NumberFormatException e) {
            throw new Refused(400, "金额错误");
        }
        Order o = new Order("SN" + System.nanoTime(), a.userId, amount, p);
        orders.put(o.orderSn, o);
        return o;
    }

    private Order order(String orderSn) throws Refused {
        Order o = orderSn == null ? null : orders.get(orderSn);
        if (o == null) {
            throw new Refused(400, "订单不存在");
        }
        return o;
    }

    private String paidOrder(Map<String, String> p) throws Refused {
        Order o = order(p.get("order_sn"));
        if (!o.paid) {
            throw new Refused(400, "订单未支付");
        }
        return o.orderSn;
    }

    /** What is left to pay on the order after the platform currency (currency_pay "1"). */
    private int toPay(Map<String, String> p) throws Refused {
        Account a = user(p.get("token"), p.get("auth"));
        int amount = Integer.parseInt(order(p.get("order_sn")).amount);
        return "1".equals(p.get("currency_pay")) ? Math.max(0, amount - a.balance) : amount;
    }

    /**
     * For f2f the text of the QR code; for app pay the pay app's web page, or for Alipay where the app's SDK is used
     * (sdk) the Alipay order string ("alipay_sdk=...").
     */
    private String payLink(Order o, String type, String payWay, int amount, boolean sdk) {
        String query = "order_sn=" + o.orderSn + "&amount=" + amount;
        if (!"app".equals(type)) {
            return base + "/qr?pay_way=" + payWay + "&" + query;
        }
        if ("6".equals(payWay)) {
            return sdk ? "alipay_sdk=local&" + query : base + "/alipay?" + query;
        }
        return base + "/wxpay?" + query;
    }
}
