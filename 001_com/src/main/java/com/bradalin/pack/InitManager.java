/*
 * Runs SDK startup: init sends an init request, and the reply is turned into SdkConfig settings.
 * It then shows an optional update dialog and an optional notice dialog, and finally calls the
 * caller's InitCallback. The parsed JSON passes along handleResponse, handleCommonConfig,
 * handleUpdate and handleDialogInit to finishInit, and each stage moves on when its part of the
 * JSON is missing or unusable. Failures other than ApiException are retried on a main-thread
 * Handler before init_failed is posted on the Bus. The static initStarted flag blocks repeat
 * starts across instances until the final-failure path clears it.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitManager {

    /**
     * Retries after the first attempt, so at most three init requests are sent per start.
     */
    private static final int MAX_RETRY = 2;
    /**
     * Multiplied by the retry number: the first retry waits 1000 ms, the second 2000 ms.
     */
    private static final int RETRY_DELAY_MS = 1000;

    private Activity activity;
    private SplashDialog loadingDialog;
    private NoticeDialog noticeDialog;
    private Handler handler;
    /**
     * Latest reply, kept so the splash dialog's finish listener can process it after the dialog
     * closes.
     */
    private ApiResponse response;

    private int retryCount = 0;

    /**
     * Static, so the minimum one-second display in onResponse is measured from the last splash
     * shown by any instance.
     */
    private static long lastDialogShowTime;
    /**
     * Static: only the first init in the process may show the splash.
     */
    private static boolean firstRun = true;

    /**
     * Set by init and cleared only through setInitStarted, which this class calls after retries
     * run out.
     */
    private static boolean initStarted;

    private InitCallback callback;

    private void showLoadingDialog() {
        if (!isLoadingEnabled()) {
            return;
        }
        if (loadingDialog == null) {
            // The listener handles the stored reply only if one has arrived, so a splash that
            // closes before the request returns does nothing here.
            loadingDialog = new SplashDialog(activity, new SplashDialog.FinishListener() {
                @Override
                public void onFinish() {
                    if (response != null) {
                        handleResponse(response);
                    }
                }
            });
        }
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastDialogShowTime = System.currentTimeMillis();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared so the next showLoadingDialog builds a fresh dialog with a new listener.
        loadingDialog = null;
    }

    private void onResponse(ApiResponse response) {
        this.response = response;
        // isLoadingEnabled returns false, so this takes the else branch and the reply is handled
        // at once.
        if (isLoadingEnabled() && loadingDialog != null && loadingDialog.isShowing()) {
            long now = System.currentTimeMillis();
            long diff = now - lastDialogShowTime;
            // Keeps the splash up for at least 1000 ms. For example, a reply 300 ms after showing
            // schedules the dismiss 700 ms later.
            if (diff > 1000) {
                dismissLoadingDialog();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, 1000 - diff);
            }
        } else {
            handleResponse(response);
        }
    }

   //   初始化，支持回调
    private void requestInit() {
        InitRequest request = new InitRequest();
        HttpClient httpClient = HttpClient.getInstance();
        httpClient.send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                onResponse(response);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Every failure goes to handleError, which decides between fallback, retry and
                // giving up.
                handleError(throwable);
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void handleResponse(ApiResponse response) {
        try {
            // An empty string or an empty JSON array counts as no config. Startup still finishes
            // through fallbackInit.
            if (TextUtils.isEmpty(response.data) || response.data.equals("[]")) {
                fallbackInit();
                return;
            }
            JSONObject json = new JSONObject(response.data);
            Map<String, Object> data = new HashMap<String, Object>();
            // The whole reply is posted as a JSON string under classfield before any settings are
            // applied.
            data.put("classfield", json.toString());
            Bus.getDefault().post(NamedParams.of("init_success", data));
            handleCommonConfig(json);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached for malformed JSON or for runtime exceptions thrown further down the chain.
            // The callback is not called on this path.
            Bus.getDefault().post(InitNotice.create(101, "init api server data is null."));
        }
    }

    /**
     * Fire-and-forget report request; every callback is empty, so its result never affects
     * startup.
     */
    private void requestSilently() {
        ReportRequest request = new ReportRequest();
        HttpClient httpClient = HttpClient.getInstance();
        httpClient.send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void handleUpdate(final JSONObject responseData) {
        // Sent every time the update stage runs. fallbackInit sends it too, so each started init
        // reports once.
        requestSilently();
        try {
            JSONObject common = responseData.getJSONObject("common");
            JSONObject up = common.getJSONObject("up");
            // The state is read as a string and parsed. A non-numeric value throws
            // NumberFormatException, and the catch moves on to the notice dialog.
            int state = Integer.parseInt(up.getString("state"));
            String updateUrl = up.getString("url");
            String content = up.getString("desc");
            // States 1 to 4 pass different flag pairs to the update dialog. Each dialog's listener
            // continues to handleDialogInit, and any other state skips the dialog.
            if (state == 1) {
                UpdateUtils.showUpdateDialog(activity, true, false, updateUrl, content, new UpdateDialog.UpdateListener() {
                    @Override
                    public void onFinish() {
                        handleDialogInit(responseData);
                    }
                });
            } else if (state == 2) {
                UpdateUtils.showUpdateDialog(activity, false, false, updateUrl, content, new UpdateDialog.UpdateListener() {
                    @Override
                    public void onFinish() {
                        handleDialogInit(responseData);
                    }
                });
            } else if (state == 3) {
                UpdateUtils.showUpdateDialog(activity, true, true, updateUrl, content, new UpdateDialog.UpdateListener() {
                    @Override
                    public void onFinish() {
                        handleDialogInit(responseData);
                    }
                });
            } else if (state == 4) {
                UpdateUtils.showUpdateDialog(activity, false, true, updateUrl, content, new UpdateDialog.UpdateListener() {
                    @Override
                    public void onFinish() {
                        handleDialogInit(responseData);
                    }
                });
            } else {
                handleDialogInit(responseData);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            handleDialogInit(responseData);
        }
    }

    private void handleCommonConfig(JSONObject response) {
        try {
            // Any missing object or key among these four getString calls throws. That skips every
            // setting below, including announcement, one-key, voice and kf, but handleUpdate still
            // runs after the catch.
            String agreementUrl = response.getJSONObject("common").getJSONObject("agreement").getString("target_url");
            String privacyUrl = response.getJSONObject("common").getJSONObject("privacy").getString("target_url");
            String childUrl = response.getJSONObject("common").getJSONObject("child").getString("target_url");
            String thirdUrl = response.getJSONObject("common").getJSONObject("sdklist").getString("target_url");
            String announcementState = response.getJSONObject("common").getJSONObject("announcement").optString("state");
            String announcementUrl = response.getJSONObject("common").getJSONObject("announcement").optString("target_url");

            if (!TextUtils.isEmpty(announcementState) && "1".equals(announcementState)) {
                SdkConfig.setAnnouncementOn(true);
            } else {
                SdkConfig.setAnnouncementOn(false);
            }

            if (!TextUtils.isEmpty(announcementUrl)) {
                SdkConfig.setAnnouncementUrl(announcementUrl);
            }

            String oneKeyState = response.optString("onekey_login"); //一键登录开关
            if (!TextUtils.isEmpty(oneKeyState) && "1".equals(oneKeyState)) {
                // 开启 获取一键登录appid
                SdkConfig.setOneKeyLoginOn(true);
                String oneKeyAppId = response.optString("onekey_login_appid");
                if (!TextUtils.isEmpty(oneKeyAppId)) {
                    SdkConfig.setCustomerPhoneOverride(oneKeyAppId);
                }
                // Runs after the optional override, so the helper gets the onekey_login_appid
                // value when one was given.
                OneKeyLoginHelper.getInstance().init(activity, SdkConfig.getCustomerPhone());
            } else {
                SdkConfig.setOneKeyLoginOn(false);
            }
            try {
                // Catches Throwable, so errors as well as exceptions from this helper do not stop
                // the remaining settings.
                TapLoginHelper.getInstance().init(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            String voiceState = response.optString("voice_enable");  //语音验证码开关
            // optInt gives 0 when the key is absent or not numeric. The > 0 check then leaves the
            // stored wait unchanged.
            int voiceWait = response.optInt("voice_wait");
            if (!TextUtils.isEmpty(voiceState) && "1".equals(voiceState)) {
                SdkConfig.setVoiceCodeOn(true);
            } else {
                SdkConfig.setVoiceCodeOn(false);
            }
            if (voiceWait > 0) {
                SdkConfig.setVoiceWait(voiceWait);
            }

            String kfQQ = null, landline = null,
                    kfEmail = null,kfUrl = null, kfHomepageUrl = null;
            // Read in order. If a key is missing, that field and all later ones stay null and the
            // earlier ones are kept.
            try {
                kfQQ = response.getJSONObject("common").getJSONObject("kf").getString("kfQQ");
                landline = response.getJSONObject("common").getJSONObject("kf").getString("landline");
                kfEmail = response.getJSONObject("common").getJSONObject("kf").getString("support_email");
                kfUrl = response.getJSONObject("common").getJSONObject("kf").getString("kfUrl");
                kfHomepageUrl = response.getJSONObject("common").getJSONObject("kf").getString("kfHomepageUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each setter is skipped for an empty value, so a blank server field never overwrites
            // an existing setting.
            if (!TextUtils.isEmpty(agreementUrl)) {
                SdkConfig.setAgreementUrl(agreementUrl);
            }
            if (!TextUtils.isEmpty(privacyUrl)) {
                SdkConfig.setPrivacyUrl(privacyUrl);
            }
            if (!TextUtils.isEmpty(childUrl)) {
                SdkConfig.setChildProtectionUrl(childUrl);
            }
            if (!TextUtils.isEmpty(thirdUrl)) {
                SdkConfig.setThirdPrivacyUrl(thirdUrl);
            }

            if (!TextUtils.isEmpty(kfQQ)) {
                SdkConfig.setKfQq(kfQQ);
            }

            if (!TextUtils.isEmpty(landline)) {
                SdkConfig.setServicePhone(landline);
            }
            if (!TextUtils.isEmpty(kfEmail)) {
                SdkConfig.setKfEmail(kfEmail);
            }
            if (!TextUtils.isEmpty(kfUrl)) {
                SdkConfig.setKfUrl(kfUrl);
            }
            if (!TextUtils.isEmpty(kfHomepageUrl)) {
                SdkConfig.setKfHomepageUrl(kfHomepageUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the update stage runs whether or not the config parsed.
        handleUpdate(response);
    }


    private void handleDialogInit(final JSONObject json) {
        try {
            // Any missing key throws into the catch below, which finishes init with no notice
            // dialog.
            JSONObject dialogInit = json.getJSONObject("common").getJSONObject("dialogInit");
            String url = dialogInit.getString("target_url");
            String backClose = dialogInit.getString("touch_back_close");
            boolean onTouchClose = "1".equals(backClose);
            String showType = dialogInit.getString("show_type");
            // Final because the dialog listener reads it. It decides whether closing the notice
            // continues startup.
            final boolean onShowClose = "1".equals(showType);
            if (!TextUtils.isEmpty(url)) {
                // Dismisses an earlier notice, so at most one notice dialog from this instance is
                // showing.
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    noticeDialog.dismiss();
                }
                noticeDialog = null;

                noticeDialog = new NoticeDialog(activity, url, onTouchClose, new NoticeDialog.FinishListener() {
                    @Override
                    public void onFinish() {
                        if (onShowClose) {
                            finishInit();
                        } else {
                            // Unless show_type is "1", closing the notice ends the whole process
                            // and the callback never runs.
                            System.exit(0);
                        }
                    }
                });
                noticeDialog.show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when target_url is empty or any exception occurred above.
        finishInit();
    }

    private void fallbackInit() {
        requestSilently();
        finishInit();
    }

    private void finishInit() {
        // Closes any splash before handing control back, so the caller never runs with the splash
        // on screen.
        dismissLoadingDialog();
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void handleError(Throwable throwable) {
        // ApiException is treated as a server answer, not a network fault: no retry, and startup
        // finishes with defaults.
        if (throwable instanceof ApiException) {
            //  处理api异常
            fallbackInit();
            return;
        }
        // With MAX_RETRY 2, failures 1 and 2 schedule retries and failure 3 gives up.
        retryCount++;
        if (retryCount <= MAX_RETRY) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInit();
                }
            }, RETRY_DELAY_MS * retryCount);
        } else {
            // The failure message is posted under classfield, mirroring init_success. Notice 102
            // follows, and the callback is not called.
            Map<String, Object> args = new HashMap<>();
            args.put("classfield", throwable.getMessage());
            Bus.getDefault().post(NamedParams.of("init_failed", args));

            Bus.getDefault().post(InitNotice.create(102, throwable.getMessage()));
            // a later sdkInit starts over, with its own retries
            retryCount = 0;
            setInitStarted(false);
        }
    }

    public static synchronized void setInitStarted(boolean started) {
        initStarted = started;
    }

    /**
     * Returns false, so showLoadingDialog returns at once and onResponse always handles the reply
     * directly.
     */
    private boolean isLoadingEnabled() {
        return false;
    }

    /**
     * activity and callback are stored before the guard. A repeat call on the same instance while
     * a request is running swaps in the new callback, which the running request then calls.
     */
    public void init(Activity activity, InitCallback callback) {
        this.activity = activity;
        this.callback = callback;
        if (initStarted) {
            return;
        }
        initStarted = true;
        Intent intent = activity.getIntent();
        // A missing extra counts as a splash launch.
        boolean isSplash = intent.getBooleanExtra("isSplash", true);
        if (isSplash && firstRun) {
            showLoadingDialog();
        }
        // Cleared even when no splash was shown, so later inits in the process never show one.
        firstRun = false;
        requestInit();
    }

    /**
     * Called once startup finishes, on the fallback, notice, update and normal paths, but not
     * after a final failure.
     */
    public interface InitCallback {
        void onFinish();
    }

    /**
     * Bound to the main looper, so retries and the delayed dismiss run on the UI thread.
     */
    public InitManager() {
        handler = new Handler(Looper.getMainLooper());
    }

}
