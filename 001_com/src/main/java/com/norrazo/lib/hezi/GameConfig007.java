/*
 * Loads a JSON config from the app's assets and hands the result to an OnInitListener. The asset
 * is read on the caller's thread. A new thread then parses it into the static appId, agentId,
 * channelId and app_version fields. That thread also downloads a channel document and stores its
 * two URLs in ApiConstant.NORRAZO_init and ChannelHttpUtils.CHANNEL_HOST. These statics are shared
 * with the rest of the program and are written from the worker thread, so their loaded values are
 * only complete once onSuccess has been called.
 */
package com.norrazo.lib.hezi;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.norrazo.lib.channel.net.ChannelHttpUtils;
import com.norrazo.lib.listener.OnInitListener;
import com.norrazo.lib.utils.Log91;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig007 {

    /**
     * Defaults used until the worker thread overwrites them; after a parse, keys missing from the
     * asset become "" or 0, not these values.
     */
    public static int app_version = 0;
    public static String agentId = "0";
    public static String channelId = "7001";
    public static String appId = "12893";




    public static void initGameConfig(Context context, OnInitListener initCallback) {
        getGameInfo(context, initCallback);
    }

    private static void getGameInfo(Context context, final OnInitListener initCallback) {
        AssetManager assets = context.getAssets();
        if (assets == null) {
            if (initCallback != null) {
                initCallback.onFail("获取assets失败");
            }
            return;
        }
        try {
            // A missing asset makes open throw an IOException, which is handled by the outer catch
            // and reported with the config-error message.
            InputStream is = assets.open("jsq007live_config.json");
            if (is == null) {
                if (initCallback != null) {
                    initCallback.onFail("jsq007live_config.json文件不存在");
                }
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder sbAll = new StringBuilder();
                // readLine drops line breaks, so lines are joined with nothing between them; JSON
                // still parses because newlines there are only whitespace.
                while ((line = br.readLine()) != null) {
                    sbAll.append(line);
                }
                br.close();
                final String jsonConfig = sbAll.toString();
                if (TextUtils.isEmpty(jsonConfig)) {
                    initCallback.onFail("初始化失败");
                } else {
                    // 解析本地配置并在后台线程拉取渠道地址
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonConfig);
                                // optString returns "" for an absent key and optInt returns 0, so
                                // a key left out of the asset replaces the default with an empty
                                // value rather than keeping it.
                                appId = jsonObject.optString("appId");
                                agentId = jsonObject.optString("agentId");
                                channelId = jsonObject.optString("channelId");
                                app_version = jsonObject.optInt("app_version");

                                // Network I/O is not allowed on Android's main thread, so the
                                // download runs inside this runnable.
                                // The config's common_channel_url, when given, replaces the address.
                                URL url = new URL(jsonObject.optString("common_channel_url", "https://cdn.game-vendor.example/and/007/live/common_channel.json"));
                                URLConnection urlConnection = url.openConnection();
                                urlConnection.connect();
                                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
                                BufferedReader buffer = new BufferedReader(in);
                                String inputLine;
                                StringBuilder resultStringBuilder = new StringBuilder();
                                while ((inputLine = buffer.readLine()) != null) {
                                    resultStringBuilder.append(inputLine);
                                }
                                buffer.close();
                                String result = resultStringBuilder.toString();
                                Log91.e("result == " + result);
                                JSONObject oj = new JSONObject(result);
                                // getString throws JSONException when either key is absent, so a
                                // channel document without both URLs ends in onFail before
                                // anything is stored for the missing key.
                                ApiConstant.NORRAZO_init = oj.getString("appInitUrl");
                                ChannelHttpUtils.CHANNEL_HOST = oj.getString("appInitChannelUrl");
                                // This check runs only after the download and after both URLs are
                                // stored, so an asset with empty appId or agentId still changes
                                // the shared hosts before onFail is called.
                                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(agentId)) {
                                    initCallback.onFail("参数文件错误");
                                    return;
                                }
                                initCallback.onSuccess();

                            } catch (JSONException e) {
                                initCallback.onFail("参数文件错误" + e);

                            }catch (MalformedURLException e) {
                                initCallback.onFail("参数文件错误" + e);

                            } catch (UnsupportedEncodingException e) {
                                initCallback.onFail("参数文件错误" + e);

                            } catch (IOException e) {
                                initCallback.onFail("参数文件错误" + e);

                            }

                        }
                    }).start();
                }
            }

        } catch (Exception e) {
            if (initCallback != null) {
                initCallback.onFail("jsq007live_config.json配置错误");
            }
        }
    }
}
