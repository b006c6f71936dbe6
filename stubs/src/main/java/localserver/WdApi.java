// Stand-in for the WD game server: init, registration, the logins and SMS codes (see the class comment).
package localserver;

import com.bradalin.pack.Md5Util;
import com.bradalin.pack.UrlSafeCrypto;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WD game server (init, device report, registration, the logins, SMS codes), installed on the
 * LocalServer. It keeps the accounts, the tokens it issued and the codes it sent in memory; the answers are
 * computed from the request: the sign is checked with the game's key, uinfo is decrypted and the login answer's
 * uinfo encrypted with the project's UrlSafeCrypto under the same key. The pay and account endpoints
 * (WdPayApi, WdAccountApi) use its state.
 * The public fields are the server's switches: what init sends and what the login answer asks of the SDK.
 */
public final class WdApi {

    /** One player account. */
    public static final class Account {
        public final String uid;
        public String uname;
        public String vname = "";
        public String password;
        public String mobile;
        public String realName;
        public String idNumber;
        public String tapKid;

        Account(String uid) {
            this.uid = uid;
        }
    }

    /**
     * The base of the agreement, privacy, child and third-party SDK pages and the announcement that init sends
     * (this server's /h5 at first); null sends none, and the SDK then reads none of the common settings.
     */
    public String pagesUrl;
    /** The announcement page; when set, init sends it with state 1 (shown after each login). */
    public String announcementUrl;
    /** The one-key login app id; when set, init turns one-key login on. */
    public String oneKeyAppId;
    /** The number the carrier reports for the device's SIM in a one-key login. */
    public String carrierPhone = "13800000000";
    /** Seconds before the voice-code offer; above 0, init turns voice codes on. */
    public int voiceWait;
    /** Customer service (kfQQ, landline, support_email, the service page and its home page); null sends none. */
    public String kfQQ;
    public String kfPhone = "";
    public String kfEmail = "";
    public String kfUrl = "";
    public String kfHomepageUrl = "";
    /** Update state 1-4 with its url and text; 0 sends none. */
    public int updateState;
    public String updateUrl;
    public String updateDesc = "";
    /** The init notice page; show_type 1 lets the game go on after it is closed. */
    public String initNoticeUrl;
    public boolean initNoticeContinue = true;
    /** Login answer: real name asked of accounts without one, whether they may play meanwhile, heartbeat minutes. */
    public boolean realNameRequired;
    public boolean enterGame = true;
    public String authStep = "";
    public String authMsg = "";
    /** Login answer: the notice page shown after login (show_type 1: then the game goes on). */
    public String loginNoticeUrl;
    /** Login answer: the float ball switch. */
    public boolean floatOn = true;

    private final String key;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<String> devices = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;

    private WdApi(String key) {
        this.key = key;
    }

    /** Installs the init and login endpoints; key is the game's key (the accountId of sdkInit). */
    public static WdApi install(LocalServer server, String key) {
        WdApi api = new WdApi(key);
        api.pagesUrl = server.baseUrl() + "/h5";
        server.handle("/api/v2/sy/init", (p, e) -> api.signed(p, () -> api.init()));
        server.handle("/api/v1/device/index", (p, e) -> api.signed(p, () -> api.report(p)));
        server.handle("/api/v1/get/uname", (p, e) -> api.signed(p, () -> api.randomName()));
        server.handle("/api/v1/sy/reg/account", (p, e) -> api.signed(p, () -> api.registerAccount(p)));
        server.handle("/api/v1/sy/reg/mobile", (p, e) -> api.signed(p, () -> api.registerMobile(p)));
        server.handle("/api/v1/sy/login/account", (p, e) -> api.signed(p, () -> api.accountLogin(p)));
        server.handle("/api/v2/sy/login/mobile", (p, e) -> api.signed(p, () -> api.mobileLogin(p)));
        server.handle("/api/v1/sy/login/token", (p, e) -> api.signed(p, () -> api.tokenLogin(p)));
        server.handle("/api/v1/sy/login/taptap", (p, e) -> api.signed(p, () -> api.tapLogin(p)));
        server.handle("/api/v2/send/code", (p, e) -> api.signed(p, () -> api.sendCode(p)));
        return api;
    }

    // ---- state, for the other endpoints, the tests and the example ----

    /** The last code sent to a phone (read as the phone's owner would), or null. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Checks and uses up the code sent to mobile. */
    public boolean checkCode(String mobile, String code) {
        return code != null && !code.isEmpty() && codes.remove(mobile, code);
    }

    /** The account a token was issued to, or null. */
    public Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public Account byName(String uname) {
        return uname == null ? null : accounts.get(uname);
    }

    public synchronized Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile != null && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** Registers an account as a player would; the tests use it to start with a known account. */
    public synchronized Account addAccount(String uname, String password, String mobile) {
        Account a = new Account(String.valueOf(nextUid++));
        a.uname = uname;
        a.password = password;
        a.mobile = mobile;
        accounts.put(uname, a);
        return a;
    }

    /** A new token for the account; earlier ones stay valid. */
    public String issueToken(Account a) {
        String token = Md5Util.md5String(a.uid + ":" + random.nextLong() + ":" + System.nanoTime());
        tokens.put(token, a);
        return token;
    }

    public void revokeTokens(Account a) {
        tokens.values().removeIf(x -> x == a);
    }

    public synchronized List<String> reportedDevices() {
        return new ArrayList<>(devices);
    }

    public String encrypt(String json) {
        return UrlSafeCrypto.encryptUrlSafe(json, key);
    }

    /** The decrypted uinfo of a request, as JSON. */
    public JSONObject uinfo(Map<String, String> p) throws Exception {
        String text = UrlSafeCrypto.decryptUrlSafe(p.getOrDefault("uinfo", ""), key);
        return new JSONObject(text);
    }

    public interface Body {
        String answer() throws Exception;
    }

    /** Answers body only when the request's sign is right (sorted non-empty fields, then the game's key, MD5). */
    public String signed(Map<String, String> p, Body body) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue().trim()).append('&');
            }
        }
        if (!Md5Util.md5String(text + key).equals(p.get("sign"))) {
            return error(1002, "签名错误");
        }
        return body.answer();
    }

    public static String answer(int code, String msg, Object data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? "" : data).toString();
    }

    public static String ok(Object data) throws Exception {
        return answer(200, "success", data);
    }

    public static String error(int code, String msg) throws Exception {
        return answer(code, msg, null);
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    // ---- endpoints ----

    private String init() throws Exception {
        JSONObject data = new JSONObject();
        JSONObject common = new JSONObject();
        if (pagesUrl != null) {
            for (String page : new String[]{"agreement", "privacy", "child", "sdklist"}) {
                common.put(page, new JSONObject().put("target_url", pagesUrl + "/" + page + ".html"));
            }
            common.put("announcement", new JSONObject().put("state", announcementUrl != null ? "1" : "0")
                    .put("target_url", announcementUrl != null ? announcementUrl : ""));
        }
        if (kfQQ != null) {
            common.put("kf", new JSONObject().put("kfQQ", kfQQ).put("landline", kfPhone).put("support_email", kfEmail)
                    .put("kfUrl", kfUrl).put("kfHomepageUrl", kfHomepageUrl));
        }
        if (updateState > 0) {
            common.put("up", new JSONObject().put("state", String.valueOf(updateState)).put("url", updateUrl).put("desc", updateDesc));
        }
        if (initNoticeUrl != null) {
            common.put("dialogInit", new JSONObject().put("target_url", initNoticeUrl).put("touch_back_close", "1")
                    .put("show_type", initNoticeContinue ? "1" : "0"));
        }
        data.put("common", common);
        if (oneKeyAppId != null) {
            data.put("onekey_login", "1").put("onekey_login_appid", oneKeyAppId);
        }
        if (voiceWait > 0) {
            data.put("voice_enable", "1").put("voice_wait", voiceWait);
        }
        return ok(data);
    }

    private synchronized String report(Map<String, String> p) throws Exception {
        devices.add(p.get("device_id"));
        return ok(null);
    }

    private synchronized String randomName() throws Exception {
        String name;
        do {
            name = "wd" + (10000000 + random.nextInt(90000000));
        } while (accounts.containsKey(name));
        return ok(new JSONObject().put("uname", name));
    }

    private String registerAccount(Map<String, String> p) throws Exception {
        JSONObject u = uinfo(p);
        String uname = u.optString("uname");
        String password = u.optString("password");
        if (!uname.matches("[A-Za-z0-9_]{6,20}")) {
            return error(1003, "账号须为6-20位字母或数字");
        }
        if (password.length() < 6 || password.length() > 16) {
            return error(1004, "密码须为6-16位");
        }
        synchronized (this) {
            if (accounts.containsKey(uname)) {
                return error(1005, "该账号已被注册");
            }
            return login(addAccount(uname, password, null), true);
        }
    }

    private String registerMobile(Map<String, String> p) throws Exception {
        JSONObject u = uinfo(p);
        String mobile = u.optString("mobile");
        String password = u.optString("password");
        if (password.length() < 6 || password.length() > 16) {
            return error(1004, "密码须为6-16位");
        }
        if (byMobile(mobile) != null) {
            return error(1006, "该手机号已注册");
        }
        if (!checkCode(mobile, p.get("code"))) {
            return error(1007, "验证码错误");
        }
        Account a = addAccount("wd" + mobile, password, mobile);
        a.vname = mobile;
        return login(a, true);
    }

    private String accountLogin(Map<String, String> p) throws Exception {
        JSONObject u = uinfo(p);
        String name = u.optString("uname");
        Account a = byName(name) != null ? byName(name) : byMobile(name);
        if (a == null || a.password == null || !a.password.equals(u.optString("password"))) {
            return error(1001, "账号或密码错误");
        }
        return login(a, false);
    }

    private String mobileLogin(Map<String, String> p) throws Exception {
        String mobile;
        if ("2".equals(p.get("type"))) {
            String token = p.getOrDefault("token", "");
            if (oneKeyAppId == null || !token.startsWith("sy-" + oneKeyAppId + "-")) {
                return error(1008, "一键登录失败，请使用其他方式登录");
            }
            mobile = carrierPhone;
        } else {
            mobile = uinfo(p).optString("mobile");
            if (!checkCode(mobile, p.get("code"))) {
                return error(1007, "验证码错误");
            }
        }
        Account a = byMobile(mobile);
        boolean created = a == null;
        if (created) {
            a = addAccount("wd" + mobile, null, mobile);
            a.vname = mobile;
        }
        JSONObject answer = new JSONObject(login(a, created));
        answer.getJSONObject("data").put("type", created ? 2 : 1);
        return answer.toString();
    }

    private String tokenLogin(Map<String, String> p) throws Exception {
        Account a = byToken(p.get("access_token"));
        if (a == null || !a.uname.equals(uinfo(p).optString("uname"))) {
            return error(1009, "登录已过期，请重新登录");
        }
        return login(a, false);
    }

    private String tapLogin(Map<String, String> p) throws Exception {
        String kid = uinfo(p).optString("kid");
        if (kid.isEmpty()) {
            return error(1010, "TapTap授权失败");
        }
        synchronized (this) {
            Account a = accounts.get("tap_" + kid);
            boolean created = a == null;
            if (created) {
                a = addAccount("tap_" + kid, null, null);
                a.tapKid = kid;
            }
            return login(a, created);
        }
    }

    private String sendCode(Map<String, String> p) throws Exception {
        String mobile = p.get("mobile");
        if (!isMobile(mobile)) {
            return error(1011, "手机号格式有误");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        return answer(200, "voice".equals(p.get("channel")) ? "语音验证码已拨出，请注意接听" : "验证码已发送", null);
    }

    /** The login answer: encrypted uinfo, a new access token, is_reg, auth_conf, float and the notice asked for. */
    public String login(Account a, boolean registered) throws Exception {
        JSONObject uinfo = new JSONObject().put("uid", a.uid).put("uname", a.uname).put("vname", a.vname);
        uinfo.put("bind_info", a.mobile != null ? new JSONObject().put("mobile", a.mobile) : new JSONArray());
        JSONObject data = new JSONObject();
        data.put("uinfo", encrypt(uinfo.toString()));
        data.put("access_token", issueToken(a));
        data.put("is_reg", registered);
        data.put("type", 1);
        boolean askRealName = realNameRequired && a.realName == null;
        data.put("auth_conf", new JSONObject().put("isAuth", askRealName).put("isEnterGame", enterGame)
                .put("step", authStep).put("msg", authMsg));
        data.put("float", floatOn ? "1" : "0");
        if (loginNoticeUrl != null) {
            data.put("dialog", new JSONObject().put("target_url", loginNoticeUrl).put("touch_back_close", "1").put("show_type", "1"));
        }
        return ok(data);
    }
}
