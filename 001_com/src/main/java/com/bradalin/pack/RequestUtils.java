/*
 * Builds request URLs and signatures. appendCommonParams collects ids, versions and device values
 * from SdkConfig, AppInfo and DeviceInfo into a map, and appendQuery writes that map after a '?'
 * as key=value pairs joined by '&'. signParams sorts the parameter names, joins the non-empty
 * values, appends the game key and returns the lower-case MD5 digest. It can also open a QQ chat
 * through a URI, and it compares strings ignoring case.
 */
package com.bradalin.pack;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestUtils {
    /**
     * Keys and values are written as they are, without URL encoding, and in HashMap order, which
     * is not fixed; a null value becomes the text "null". Example: {a=1, b=2} gives uri?a=1&b=2,
     * in either order. A null or empty map returns uri unchanged.
     */
    public static String appendQuery(String uri, HashMap<String, String> params) {
        String query = "";

        if (params != null) {
            StringBuilder tmpStr = new StringBuilder();
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String name = (String) entry.getKey() + "=";
                String value = (String) entry.getValue() + "&";

                tmpStr.append(name + value);
            }

            query = tmpStr.toString();
            // Removes the '&' that the loop leaves after the last pair.
            if (query.lastIndexOf("&") >= 0) {
                query = query.substring(0, query.lastIndexOf("&"));
            }
        }

        if (!TextUtils.isEmpty(query)) {
            uri += "?" + query;
        }

        return uri;
    }

    public static String appendDefaultParams(String uri) {
        return appendCommonParams(uri, false);
    }

    public static String appendCommonParams(String uri, boolean usernameRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", SdkConfig.getPlatformId());
        params.put("gid", SdkConfig.getGameId());
        params.put("p_mid", SdkConfig.getPlatformMemberId());
        params.put("mid", SdkConfig.getMemberId());
        params.put("sdkver", SdkConfig.getSdkVersion());
        // WdSdkImpl.getActivity() is used directly, so it must return an activity when this runs.
        String clientVersion = AppInfo.getVersionName(WdSdkImpl.getActivity().getPackageName());
        params.put("version", clientVersion);
        params.put("device_id", DeviceInfo.getInstance().getDeviceId());
        params.put("client_id", DeviceInfo.getInstance().getClientId());
        params.put("client_idv", DeviceInfo.getInstance().getClientIdv());

        // uname, uid and token are added only when usernameRequest is true.
        if (usernameRequest) {
            params.put("uname", SdkConfig.getUname());
            params.put("uid", SdkConfig.getUserId());
            params.put("token", SdkConfig.getAccessToken());
        }

        return RequestUtils.appendQuery(uri, params);
    }

    public static void openQqChat(Context context, String qq) {
        try {
            // qq is joined without encoding. If no app handles the mqqwpa scheme, startActivity
            // throws, and a toast asks the user to check that QQ is installed.
            String url =  "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "请检查是否安装QQ！");
        }
    }

    /**
     * Launches the WeChat launcher activity in a new task. Only ActivityNotFoundException is
     * caught, and it shows a toast saying WeChat is not installed.
     */
    private void openWeChat(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context, "检查到您手机没有安装微信，请安装后使用该功能!");
        }
    }

    /**
     * True only when every string is non-empty and equals the first one ignoring case; an empty
     * argument list gives true. Example: ("Ab", "aB") gives true, and ("a", "") gives false.
     */
    public static boolean allEqualIgnoreCase(String... strArray) {
        String base = null;

        for (String str : strArray) {
            if (TextUtils.isEmpty(str)) {
                return false;
            }

            if (base == null) {
                base = str;
                continue;
            }

            if (!str.equalsIgnoreCase(base)) {
                return false;
            }

            base = str;
        }

        return true;
    }

    public static String signParams(List<Param> paramsList) {
        int i;
        int j;
        String svalue;
        StringBuilder builder;
        int len;
        HashMap<String, String> paramsMap = new HashMap<>();

        for (i = 0; i < paramsList.size(); ++i) {
            // A later duplicate name overwrites an earlier one, and a null value makes toString
            // throw NullPointerException.
            paramsMap.put(paramsList.get(i).name, paramsList.get(i).value.toString());
        }

        Set<String> keys = paramsMap.keySet();
        len = keys.size();
        String[] array = new String[len];
        Iterator<String> iter = keys.iterator();
        j = 0;

        while (iter.hasNext()) {
            array[j] = iter.next();
            ++j;
        }
        // Sorting the names fixes the order of the pairs, so the same parameters always give the
        // same signature.
        Arrays.sort(array);

        builder = new StringBuilder();
        for (j = 0; j < len; ++j) {
            String k = array[j];
            String v = paramsMap.get(k);
            // Empty values are left out, and the values kept are trimmed.
            if (!TextUtils.isEmpty(v)) {
                builder.append(k);
                builder.append("=");
                builder.append(v.trim());
                builder.append("&");
            }
        }
        // Example: {b=2, a=1} with game key K signs the text "a=1&b=2&K".
        builder.append(SdkConfig.getGameKey());
        svalue = Md5Util.md5String(builder.toString());
        return svalue.toLowerCase();
    }
}
