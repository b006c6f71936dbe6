/*
 * Loads the game's identifiers from a bundled JSON asset into static fields, then fetches a remote
 * channel file to learn the app-init address. The asset is read on the caller's thread, and both
 * of its failures call onFail right there. Parsing, the network fetch and the remaining callbacks
 * run on a new thread. NetApi reads appId, agentId and channelId for every request, and
 * NetApi.init posts to the fetched address, so requests should wait for onSuccess.
 */
package com.norrazo.plugin.core.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norrazo.plugin.core.lib.constant.ApiConstant;
import com.norrazo.plugin.core.lib.listener.OnInitListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * 插件的游戏配置（宿主 GameConfig007 的对应类）：读取 jsq007live_config.json，再拉取 common_channel.json
 * 得到 appInit 地址。监听可能在工作线程回调。
 */
public class JYGameConfig {

    /**
     * These defaults last only until the worker thread parses the config; optString and optInt
     * then overwrite them, with "" or 0 for missing keys.
     */
    public static int app_version = 0;
    public static String agentId = "0";
    public static String channelId = "7001";
    public static String appId = "12893";

    private static final String COMMON_CHANNEL_URL = "https://cdn.game-vendor.example/and/007/live/common_channel.json";

    public static void initGameConfig(Context context, final OnInitListener initCallback) {
        // Lines are joined without separators, which is harmless for JSON, where line breaks are
        // only whitespace.
        final String jsonConfig;
        try {
            InputStream is = context.getAssets().open("jsq007live_config.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            StringBuilder sbAll = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sbAll.append(line);
            }
            br.close();
            jsonConfig = sbAll.toString();
        } catch (Exception e) {
            // A missing asset or a read error ends here, before any thread is started.
            initCallback.onFail("jsq007live_config.json配置错误");
            return;
        }
        if (TextUtils.isEmpty(jsonConfig)) {
            initCallback.onFail("初始化失败");
            return;
        }
        // 解析本地配置并在后台线程拉取渠道地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonConfig);
                    appId = jsonObject.optString("appId");
                    agentId = jsonObject.optString("agentId");
                    channelId = jsonObject.optString("channelId");
                    app_version = jsonObject.optInt("app_version");
                    // The fields are already overwritten by this point, so a failed check still
                    // leaves the empty values in place; channelId may be empty without failing.
                    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(agentId)) {
                        initCallback.onFail("参数文件错误");
                        return;
                    }
                    // The config may override the channel file's address with its own
                    // common_channel_url; otherwise the built-in constant is used.
                    URLConnection urlConnection = new URL(jsonObject.optString("common_channel_url", COMMON_CHANNEL_URL)).openConnection();
                    urlConnection.connect();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    String inputLine;
                    StringBuilder resultStringBuilder = new StringBuilder();
                    while ((inputLine = buffer.readLine()) != null) {
                        resultStringBuilder.append(inputLine);
                    }
                    buffer.close();
                    Log91.e("result == " + resultStringBuilder);
                    // getString throws when appInitUrl is absent, which lands in the catch below
                    // instead of reporting success.
                    ApiConstant.SDK007_APP_INIT = new JSONObject(resultStringBuilder.toString()).getString("appInitUrl");
                    initCallback.onSuccess();
                } catch (Exception e) {
                    // The exception's text is appended, so the caller sees the parse or network
                    // cause.
                    initCallback.onFail("参数文件错误" + e);
                }
            }
        }).start();
    }
}
