/*
 * Runs a periodic heartbeat for the single LoginController instance. A PollingTask built with
 * heartBeatRateSec calls fetchStatus on each beat, and fetchStatus sends a HeartBeatRequest
 * through HttpClient and calls notifyHeartBeat on success or error. parseResponse reads code,
 * status and msg from the response JSON. When status is false, it shows RealNameDialog for code
 * 105 or AddictionTipsDialog for any other code, on the stored activity. The running flag guards
 * start, restart, stop and cancel against repeated calls, and dialogShown keeps repeated beats
 * from stacking dialogs.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class LoginController {
    /**
     * parseResponse shows both dialogs on this, so setActivity must be called before a non-true
     * status arrives.
     */
    private Activity activity;
    private boolean running;
    /**
     * The default is 300. Each start or restart passes the current value to PollingTask.
     */
    private int heartBeatRateSec = 300;
    private boolean dialogShown = false;
    private PollingTask pollingTask = new PollingTask();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The holder idiom creates INSTANCE on the first getInstance call, and class initialization
     * ensures it is created only once.
     */
    public static class InstanceHolder {
        private static final LoginController INSTANCE = new LoginController();

        private InstanceHolder() {
        }

        public static LoginController getInstance() {
            return INSTANCE;
        }
    }

    public static LoginController getInstance() {
        return InstanceHolder.getInstance();
    }

    private LoginController() {
        this.running = false;
        this.dialogShown = false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The new rate applies only to the next start or restart.
     */
    public void setHeartBeatRateSec(int heartBeatRateSec) {
        this.heartBeatRateSec = heartBeatRateSec;
    }
    
    /**
     * running prevents a double start. start creates a new task, while restart resumes one.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        pollingTask.createTask(heartBeatRateSec).setCallback(new PollingTask.OnHeartBeatListener() {
            @Override
            public void onBeat(PollingTask task) {
                fetchStatus();
            }
        }).start();
    }

    public void restart() {
        if (running) {
            return;
        }
        running = true;
        pollingTask.resumeTask(heartBeatRateSec).setCallback(new PollingTask.OnHeartBeatListener() {
            @Override
            public void onBeat(PollingTask task) {
                fetchStatus();
            }
        }).start();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        pollingTask.stop();
    }

    /**
     * Pairs with restart: the task is paused rather than stopped, and running becomes false so
     * that restart is allowed.
     */
    public void cancel() {
        if (!running) {
            return;
        }
        running = false;
        pollingTask.pause();
    }


    private void fetchStatus() {
        HeartBeatRequest request = new HeartBeatRequest();
        HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // parseResponse catches its own exceptions, so a malformed body still reaches
                // notifyHeartBeat.
                parseResponse(response.data);
                pollingTask.notifyHeartBeat();
            }

            // Cancellation does not call notifyHeartBeat; only success and error do.
            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pollingTask.notifyHeartBeat();
            }
        });
    }

    private void parseResponse(String body) {
        try {
            JSONObject root = new JSONObject(body);
            // getInt and getBoolean throw if code or status is missing, and the catch below then
            // drops the response. msg is optional and stays null.
            int code = root.getInt("code");
            boolean status = root.getBoolean("status");
            String msg = null;
            if (root.has("msg")) {
                msg = root.getString("msg");
            }

            // A true status means there is nothing to show, whatever the code is.
            if (status) {
                return;
            }

            if (code == 105) {
                if (dialogShown) {
                    return;
                }
                // It is set before the dialog shows, and both RealNameDialog callbacks reset it,
                // so a later beat can show the dialog again.
                dialogShown = true;
                RealNameDialog.show(activity, false, new RealNameDialog.RealNameCallback() {
                    @Override
                    public void onResult(boolean status, String msg) {
                        dialogShown = false;
                        if (status) {
                            return;
                        }

                        // Falls back to a fixed message when the result's msg is empty.
                        String tips = TextUtils.isEmpty(msg) ? "您当前账号禁止进入游戏，请登录其他账号哟。" : msg;
                        AddictionTipsDialog.show(activity, tips);
                    }

                    @Override
                    public void onCancel() {
                        dialogShown = false;
                    }
                });
                return;
            }

            // Only the RealNameDialog callbacks reset dialogShown, so once this branch has shown a
            // dialog, later non-true statuses show nothing.
            if (dialogShown) {
                return;
            }
            dialogShown = true;
            // msg can be null here; AddictionTipsDialog then finds both texts empty and leaves its
            // TextView unset.
            AddictionTipsDialog.show(activity, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
