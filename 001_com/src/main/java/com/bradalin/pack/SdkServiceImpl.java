/*
 * Carries game calls onto the Bus and hands login, payment and float-ball work to helpers that
 * init creates. Bus receivers on the main thread rewrap internal results into notice events and
 * show or release the float ball around them. init must run before login, pay or switchAccount
 * reach their helpers. Those calls first check WdSdkImpl state and post a code 104 error event
 * when it is not ready. The three helper fields are shared across calls and are cleared by
 * releaseResources on destroy, on a finishing stop, or on a repeated init.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.gamesdk.framework.xbus.annotation.BusReceiver;

import java.util.HashMap;

public class SdkServiceImpl implements SdkService {

    /**
     * Name under which the shared logger below is obtained.
     */
    private static final String OWN_KEY;

    public static Logger LOG;

    static {
        OWN_KEY = "own";
        LOG = LogManager.getLogger(OWN_KEY, true);
    }

    private Activity activity;

    private LoginManager accountManager;

    private FloatBallController activityHelper;

    private PayOrderHandler payManager;

    public SdkServiceImpl() {
    }

    /**
     * Receives the JsInitEvent that init posts as its last step, by which time all three helpers
     * exist.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onJsInitEvent(JsInitEvent event) {
        LOG.debug("JSInitEv --> " + event.toString());

        // Re-posts the init event wrapped as an InitNotice (the open init event).
        Bus.getDefault().post(new InitNotice(event));
    }

    @Override
    public void exitGame(Activity activity) {
        LOG.debug("exitGame called.");
        // The ball is released before the dialog. onExitEvent shows it again only when the
        // resulting exit code is non-zero.
        Bus.getDefault().post(ModeCode.ofReleaseBall());
        // onContinue reports failure code 104 and onExit reports success. Both outcomes reach
        // onExitEvent as an SdkResult.
        ExitConfirmDialog.show(activity, new ExitConfirmDialog.ExitListener() {
            @Override
            public void onContinue() {
                Bus.getDefault().post(SdkResult.failure(104, "user cancel."));
            }

            @Override
            public void onExit() {
                Bus.getDefault().post(SdkResult.success());
            }
        });
    }

    @Override
    public void init(Activity activity) {
        LOG.debug("init called.");
        this.activity = activity;
        releaseResources(); // a second init replaces the float ball controller on the Bus

        activityHelper = new FloatBallController(activity);
        Bus.getDefault().register(activityHelper);

        accountManager = new LoginManager(activity);
        payManager = new PayOrderHandler();

        Bus.getDefault().post(JsInitEvent.create());
    }

    @Override
    public String prePay(Activity activity) {
        // Always returns null; no pre-payment data is produced.
        return null;
    }

    @Override
    public void login(Activity activity) {
        LOG.debug("login called.");

        if (!WdSdkImpl.isInitialized()) {
            // This error is itself a LoginResult, so onLoginEvent still receives it, posts a
            // LoginNotice, sets first-active and shows the ball.
            Bus.getDefault().post(LoginResult.ofError(104, "sdk not initial."));
            return;
        }

        HashMap<String, Object> result = new HashMap<String, Object>();

        // An empty map goes out as the "login_action" named event. onSdkEvent picks it up and
        // rewraps it as an SdkEventNotice.
        Bus.getDefault().post(NamedParams.of("login_action", result));
        Bus.getDefault().post(ModeCode.ofReleaseBall());

        accountManager.startLogin(activity);
    }

    @Override
    public void logout(Activity activity) {
        LOG.debug("logout called.");

        // Unless sdkLogout has marked the session logged out, logout does nothing and no result
        // event is posted.
        if (!SdkConfig.isLoggedOut()) {
            return;
        }

        Bus.getDefault().post(new LogoutEvent());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult called.");
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration config) {
        LOG.debug("onConfigurationChanged called.");
        // The null checks cover lifecycle calls that arrive before init or after releaseResources.
        if (this.activityHelper != null) {
            this.activityHelper.onConfigChanged(config);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        LOG.debug("onCreate called.");
    }

    @Override
    public void onDestroy(Activity activity) {
        LOG.debug("onDestroy called.");
        releaseResources();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LOG.debug("onNewIntent called.");
    }

    @Override
    public void onPause(Activity activity) {
        LOG.debug("onPause called.");
        if (this.activityHelper != null) {
            this.activityHelper.handleOnPause();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        LOG.debug("onRestart called.");
    }

    @Override
    public void onResume(Activity activity) {
        LOG.debug("onResume called.");
        if (this.activityHelper != null) {
            this.activityHelper.handleOnResume();
        }
    }

    @Override
    public void onStart(Activity activity) {
        LOG.debug("onStart called.");
    }

    @Override
    public void onStop(Activity activity) {
        LOG.debug("onStop called.");
        // Only a finishing activity frees the helpers; a stop while the activity stays alive keeps
        // them for onResume.
        if (activity != null && activity.isFinishing()) {
            releaseResources();
        }
    }

    @Override
    public void pay(Activity activity, HashMap<String, String> payParams) {
        LOG.debug("pay called.\npayParams --> " + payParams.toString());

        // Both gates use code 104 and differ only in their message. Switching an account checks
        // initialisation only, not login.
        if (!WdSdkImpl.isInitialized()) {
            Bus.getDefault().post(PayResult.ofError(104, "sdk not initial."));
            return;
        }

        if (!WdSdkImpl.isLoggedIn()) {
            Bus.getDefault().post(PayResult.ofError(104, "sdk not login."));
            return;
        }

        Bus.getDefault().post(ModeCode.ofReleaseBall());
        payManager.startPay(activity, payParams);
    }

    @Override
    public void sdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LOG.debug("onRequestPermissionsResult called.");
    }

    @Override
    public void submitInfo(Activity activity, HashMap<String, String> roleInfo) {
        LOG.debug("submitInfo called.\nsubmitInfo --> " + roleInfo.toString());
        // The role goes to the server; its answer (or its error, as 104) is the submit result.
        HttpClient.getInstance().send(new RoleInfoRequest(roleInfo.get("submitType"), roleInfo), new HttpCallbacks.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                // The server's data field is passed through unchanged as the success payload.
                Bus.getDefault().post(SubmitNotice.success(result.data));
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                Bus.getDefault().post(SubmitNotice.create(104, e instanceof ApiException ? ((ApiException) e).getMsg() : e.getMessage()));
            }

            // Cancellation and completion post nothing, so a cancelled request produces no
            // SubmitNotice at all.
            @Override
            public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void switchAccount(Activity activity) {
        LOG.debug("switchAccount called.");

        if (!WdSdkImpl.isInitialized()) {
            Bus.getDefault().post(SwitchData.ofError(104, "sdk not initial."));
            return;
        }

        Bus.getDefault().post(ModeCode.ofReleaseBall());
        accountManager.switchAccount(activity);
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLoginEvent(LoginResult event) {
        LOG.debug("onTLogin --> " + event.toString());

        Bus.getDefault().post(new LoginNotice(event));
        // Login and switch results both mark the SDK first-active before showing the float ball.
        SdkConfig.setSdkFirstActive(true);
        Bus.getDefault().post(ModeCode.ofShowBall());
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onSwitchEvent(SwitchData event) {
        LOG.debug("onTSwitchEv --> " + event.toString());

        Bus.getDefault().post(new SwitchResult(event));
        SdkConfig.setSdkFirstActive(true);
        Bus.getDefault().post(ModeCode.ofShowBall());
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onPayEvent(PayResult event) {
        LOG.debug("onTPayEv --> " + event.toString());

        // Unlike the login path, the ball is shown here before the notice is posted.
        LoginController.getInstance().restart();
        Bus.getDefault().post(ModeCode.ofShowBall());
        Bus.getDefault().post(new PayNotice(event));
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onOrderEvent(OrderResult event) {
        LOG.debug("onTOrder --> " + event.toString());

        Bus.getDefault().post(new OrderNotice(event));
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onSdkEvent(NamedParams event) {
        LOG.debug("onTSDKEvent --> eventName = " + event.getName()
                + " , eventInfo = " + event.getParams());

        Bus.getDefault().post(new SdkEventNotice(event));
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onExitEvent(SdkResult event) {
        LOG.debug("onTExitEv --> " + event.toString());

        // Exit code 0 stops the login controller. Any other code shows the float ball again
        // instead. The notice is posted either way.
        if (event.getExitCode() == 0) {
            LoginController.getInstance().stop();
        } else {
            Bus.getDefault().post(ModeCode.ofShowBall());
        }

        Bus.getDefault().post(new ExitNotice(event));
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLogoutEvent(LogoutEvent event) {
        LOG.debug("onTLogoutEv");

        // Logout stops the login controller and releases the ball before the game is notified.
        // This is reached only through a LogoutEvent, which logout posts once the session is
        // marked logged out.
        LoginController.getInstance().stop();
        Bus.getDefault().post(ModeCode.ofReleaseBall());
        Bus.getDefault().post(new LogoutNotice());
    }

    /**
     * The controller is unregistered before it is destroyed, so no Bus event reaches it
     * mid-teardown. Every field is nulled, so a second call does nothing; a finishing onStop
     * followed by onDestroy is an example.
     */
    private void releaseResources() {
        if (activityHelper != null) {
            Bus.getDefault().unregister(activityHelper);
            activityHelper.destroy();
            activityHelper = null;
        }

        if (payManager != null) {
            payManager.onPayFinished();
            payManager = null;
        }

        if (accountManager != null) {
            accountManager.release();
            accountManager = null;
        }
    }
}
