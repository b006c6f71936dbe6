// Stand-in for the WD account server: heartbeat, real name, phone binding, password, deletion, update file (see the class comment).
package localserver;

import com.bradalin.pack.IdCardUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WD account server (anti-addiction heartbeat, real-name check, binding and changing the
 * phone, password reset, account deletion, the account's data, the update package download), installed on
 * the LocalServer with the WdApi instance, whose accounts, tokens and SMS codes it uses. Every answer is
 * computed from the request and that state; an error answer carries the text the SDK's screens show.
 */
public final class WdAccountApi {

    /** Whether minors (by the birth date in their ID number) may play now; the heartbeat stops them when not. */
    public boolean minorsMayPlay;
    /** The update package served under /download/ (its file name is free); null answers 404. */
    public byte[] updatePackage;
    /** The uids whose deletion was applied for. */
    public final Set<String> deleteApplications = ConcurrentHashMap.newKeySet();
    /** The heartbeats received, per uid. */
    public final Map<String, Integer> heartbeats = new ConcurrentHashMap<>();

    private final WdApi api;
    private final Set<String> oldPhoneVerified = ConcurrentHashMap.newKeySet();

    private WdAccountApi(WdApi api) {
        this.api = api;
    }

    public static WdAccountApi install(LocalServer server, WdApi api) {
        WdAccountApi acc = new WdAccountApi(api);
        server.handle("/api/v2/sdk/user/heartbeat", (p, e) -> api.signed(p, () -> acc.heartbeat(p)));
        server.handle("/api/v1/verify/id", (p, e) -> api.signed(p, () -> acc.realName(p)));
        server.handle("/api/v1/bind/mobile", (p, e) -> api.signed(p, () -> acc.bindMobile(p)));
        server.handle("/api/v1/verify/mobile", (p, e) -> api.signed(p, () -> acc.verifyMobile(p)));
        server.handle("/api/v2/change/mobile", (p, e) -> api.signed(p, () -> acc.changeMobile(p)));
        server.handle("/api/v1/password/new", (p, e) -> api.signed(p, () -> acc.newPassword(p)));
        server.handle("/api/v1/sdk/user/delete", (p, e) -> api.signed(p, () -> acc.delete(p)));
        server.handle("/api/v1/sdk/user", (p, e) -> api.signed(p, () -> acc.user(p)));
        server.serve("/download/", path -> acc.updatePackage);
        return acc;
    }

    /** data {code, status, msg}: 105 when the account still needs its real name, 106 for a minor out of hours. */
    private String heartbeat(Map<String, String> p) throws Exception {
        WdApi.Account a = api.byToken(p.get("access_token"));
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        heartbeats.merge(a.uid, 1, Integer::sum);
        JSONObject data = new JSONObject().put("code", 200).put("status", true).put("msg", "");
        if (a.idNumber == null && api.realNameRequired) {
            data.put("code", 105).put("status", false).put("msg", "根据国家规定，游戏用户需进行实名认证");
        } else if (a.idNumber != null && isMinor(a.idNumber) && !minorsMayPlay) {
            data.put("code", 106).put("status", false).put("msg", "根据国家防沉迷规定，未成年人当前时段不能进行游戏");
        }
        return WdApi.ok(data);
    }

    private String realName(Map<String, String> p) throws Exception {
        WdApi.Account a = api.byToken(p.get("access_token"));
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        String name = p.getOrDefault("real_name", "");
        String id = p.getOrDefault("id_number", "");
        if (name.isEmpty() || !isIdNumber(id)) {
            return WdApi.error(1012, "姓名或身份证号码有误，认证失败");
        }
        a.realName = name;
        a.idNumber = id.toUpperCase();
        boolean enter = !isMinor(id) || minorsMayPlay;
        return WdApi.ok(new JSONObject().put("access_token", api.issueToken(a)).put("isEnterGame", enter)
                .put("errMsg", enter ? "" : "您是未成年人，当前时段不能进入游戏"));
    }

    private String bindMobile(Map<String, String> p) throws Exception {
        WdApi.Account a = owner(p);
        String mobile = p.get("mobile");
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        if (a.mobile != null) {
            return WdApi.error(1013, "该账号已绑定手机号");
        }
        if (api.byMobile(mobile) != null) {
            return WdApi.error(1014, "该手机号已绑定其他账号");
        }
        if (!api.checkCode(mobile, p.get("code"))) {
            return WdApi.error(1007, "验证码错误");
        }
        a.mobile = mobile;
        return WdApi.ok(null);
    }

    /** Step one of the change: the code sent to the phone bound now. */
    private String verifyMobile(Map<String, String> p) throws Exception {
        WdApi.Account a = owner(p);
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        if (a.mobile == null || !a.mobile.equals(p.get("mobile"))) {
            return WdApi.error(1015, "手机号与绑定手机号不一致");
        }
        if (!api.checkCode(a.mobile, p.get("code"))) {
            return WdApi.error(1007, "验证码错误");
        }
        oldPhoneVerified.add(a.uid);
        return WdApi.ok(null);
    }

    /** Step two: the new phone with its code, and the owner's name and ID (they must match a real name given before). */
    private String changeMobile(Map<String, String> p) throws Exception {
        WdApi.Account a = owner(p);
        String mobile = p.get("mobile");
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        if (!oldPhoneVerified.contains(a.uid)) {
            return WdApi.error(1016, "请先验证原手机号");
        }
        if (!identityMatches(a, p)) {
            return WdApi.error(1017, "姓名或身份证号码与实名信息不一致");
        }
        if (api.byMobile(mobile) != null) {
            return WdApi.error(1014, "该手机号已绑定其他账号");
        }
        if (!api.checkCode(mobile, p.get("code"))) {
            return WdApi.error(1007, "验证码错误");
        }
        oldPhoneVerified.remove(a.uid);
        a.mobile = mobile;
        return WdApi.ok(new JSONObject().put("access_token", api.issueToken(a)));
    }

    private String newPassword(Map<String, String> p) throws Exception {
        JSONObject u = api.uinfo(p);
        WdApi.Account a = api.byMobile(u.optString("mobile"));
        String password = u.optString("password");
        if (a == null) {
            return WdApi.error(1018, "该手机号未绑定账号");
        }
        if (password.length() < 6 || password.length() > 16) {
            return WdApi.error(1004, "密码须为6-16位");
        }
        if (!api.checkCode(a.mobile, p.get("code"))) {
            return WdApi.error(1007, "验证码错误");
        }
        a.password = password;
        return WdApi.ok(null);
    }

    /** A deletion application: the code sent to the bound phone and the owner's identity; the account's tokens end. */
    private String delete(Map<String, String> p) throws Exception {
        WdApi.Account a = api.byToken(p.get("access_token"));
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        if (a.mobile == null || !api.checkCode(a.mobile, p.get("code"))) {
            return WdApi.error(1007, "验证码错误");
        }
        if (!identityMatches(a, p)) {
            return WdApi.error(1017, "姓名或身份证号码与实名信息不一致");
        }
        deleteApplications.add(a.uid);
        api.revokeTokens(a);
        return WdApi.ok(null);
    }

    /** The account's data as login gives it: uinfo encrypted with the game's key. */
    private String user(Map<String, String> p) throws Exception {
        WdApi.Account a = owner(p);
        if (a == null) {
            return WdApi.error(1009, "登录已过期，请重新登录");
        }
        JSONObject uinfo = new JSONObject().put("uid", a.uid).put("uname", a.uname).put("vname", a.vname);
        uinfo.put("bind_info", a.mobile != null ? new JSONObject().put("mobile", a.mobile) : new JSONArray());
        return WdApi.ok(new JSONObject().put("uinfo", api.encrypt(uinfo.toString())));
    }

    /** The account of the request's token, when the uname sent is its own. */
    private WdApi.Account owner(Map<String, String> p) {
        WdApi.Account a = api.byToken(p.get("access_token"));
        return a != null && a.uname.equals(p.get("uname")) ? a : null;
    }

    /** Name and ID sent must be the account's real name; an account without one takes them as its real name. */
    private static boolean identityMatches(WdApi.Account a, Map<String, String> p) {
        String name = p.getOrDefault("real_name", "");
        String id = p.getOrDefault("id_number", "").toUpperCase();
        if (a.idNumber == null) {
            if (name.isEmpty() || !isIdNumber(id)) {
                return false;
            }
            a.realName = name;
            a.idNumber = id;
            return true;
        }
        return a.realName.equals(name) && a.idNumber.equals(id);
    }

    /** 18 characters, a real birth date, and the check character of GB 11643 (the SDK's own check). */
    static boolean isIdNumber(String id) {
        return id != null && id.length() == 18 && IdCardUtils.isValid(id);
    }

    static boolean isMinor(String id) {
        return birth(id).plusYears(18).isAfter(LocalDate.now());
    }

    private static LocalDate birth(String id) {
        return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
    }
}
