/*
 * Bridges SDK results to the game. Each @BusReceiver method takes one notice type, first updates
 * WdSdkImpl's static flags where that notice affects them, and then calls the matching stored
 * callback if one is set. The callbacks are plain fields: the setters write them and clear() drops
 * them. A notice that arrives while its callback is null still changes the flags, but it reaches
 * no one. Most notices treat a ret of 0 as success; only the switch notice compares against
 * SwitchResult.RET_OK.
 */
package com.bradalin.pack;

import com.bradalin.gamesdk.core.api.callback.WDCallback;
import com.bradalin.gamesdk.core.api.callback.WDEventCallback;
import com.bradalin.gamesdk.core.api.callback.WDLogoutCallback;
import com.bradalin.gamesdk.core.api.callback.WDPayCallback;
import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.gamesdk.framework.xbus.annotation.BusReceiver;

/**
 * Receives the open events on the main thread and hands each to the game's callback. It also keeps
 * WdSdkImpl's state: initialized after a successful init (then the parked login runs), logged in
 * after a successful login or switch, logged out on logout.
 */
public class EventRegistry {

    /**
     * Kept only so that a successful init can resume a login that was parked before
     * initialization.
     */
    private final WdSdkImpl sdkImpl;

    /**
     * Each field holds at most one callback of its kind. Setting a field again replaces the
     * earlier callback, and a null field means results of that kind are dropped.
     */
    private WDCallback initCallback;
    private WDCallback loginCallback;
    private WDCallback switchAccountCallback;
    private WDCallback exitCallback;
    private WDCallback submitCallback;
    private WDCallback orderStatusCallback;
    private WDPayCallback payCallback;
    private WDLogoutCallback logoutCallback;
    private WDEventCallback eventCallback;

    public EventRegistry(WdSdkImpl sdkImpl) {
        this.sdkImpl = sdkImpl;
    }

    /**
     * Marks the SDK initialized before calling the game's callback, so code inside onSuccess
     * already sees the initialized state. The parked login resumes only after that callback
     * returns.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onInitEvent(InitNotice event) {
        if (event.getRet() == 0) {
            WdSdkImpl.setInitialized(true);
            if (initCallback != null) {
                initCallback.onSuccess(event.getInitInfo());
            }
            // Checked after the game's callback, so a login requested before init finished is
            // replayed once init succeeds. A failed init leaves the login parked.
            if (WdSdkImpl.isPendingLogin()) {
                sdkImpl.resumeLogin();
            }
        } else if (initCallback != null) {
            initCallback.onFailed(event.getInitCode(), event.getInitMsg());
        }
    }

    /**
     * The logged-in flag follows every login result, even when no callback is set. A ret of 0 sets
     * the flag; any other value clears it.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLoginEvent(LoginNotice event) {
        WdSdkImpl.setLoggedIn(event.getRet() == 0);
        if (loginCallback == null) {
            return;
        }
        if (event.getRet() == 0) {
            loginCallback.onSuccess(event.getUserInfo());
        } else {
            loginCallback.onFailed(event.getLoginCode(), event.getLoginMsg());
        }
    }

    /**
     * Switching accounts compares against SwitchResult.RET_OK rather than 0. A failed switch
     * leaves the SDK marked as logged out.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onSwitchEvent(SwitchResult event) {
        WdSdkImpl.setLoggedIn(event.getRet() == SwitchResult.RET_OK);
        if (switchAccountCallback == null) {
            return;
        }
        if (event.getRet() == SwitchResult.RET_OK) {
            switchAccountCallback.onSuccess(event.getUserInfo());
        } else {
            switchAccountCallback.onFailed(event.getSwitchCode(), event.getSwitchMsg());
        }
    }

    /**
     * Pay, order, submit and exit notices only forward their result and change no SDK state. A ret
     * of 0 calls onSuccess with the info string; any other value calls onFailed with the code and
     * message.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onPayEvent(PayNotice event) {
        if (payCallback == null) {
            return;
        }
        if (event.getRet() == 0) {
            payCallback.onSuccess(event.getPayInfo());
        } else {
            payCallback.onFailed(event.getPayCode(), event.getPayMsg());
        }
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onOrderEvent(OrderNotice event) {
        if (orderStatusCallback == null) {
            return;
        }
        if (event.getRet() == 0) {
            orderStatusCallback.onSuccess(event.getOrderInfo());
        } else {
            orderStatusCallback.onFailed(event.getOrderCode(), event.getOrderMsg());
        }
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onSubmitEvent(SubmitNotice event) {
        if (submitCallback == null) {
            return;
        }
        if (event.getRet() == 0) {
            submitCallback.onSuccess(event.getSubmitInfo());
        } else {
            submitCallback.onFailed(event.getSubmitCode(), event.getSubmitMsg());
        }
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onExitEvent(ExitNotice event) {
        if (exitCallback == null) {
            return;
        }
        if (event.getRet() == 0) {
            exitCallback.onSuccess(event.getExitInfo());
        } else {
            exitCallback.onFailed(event.getExitCode(), event.getExitMsg());
        }
    }

    /**
     * Logout always clears the logged-in flag, whether or not a callback is set.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLogoutEvent(LogoutNotice event) {
        WdSdkImpl.setLoggedIn(false);
        if (logoutCallback != null) {
            logoutCallback.onLogout();
        }
    }

    /**
     * A generic named event is passed straight through with its params, with no split into success
     * and failure.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onSdkEvent(SdkEventNotice event) {
        if (eventCallback != null) {
            eventCallback.onEvent(event.getName(), event.getParams());
        }
    }

    public void setInitCallback(WDCallback callback) {
        this.initCallback = callback;
    }

    public void setLoginCallback(WDCallback callback) {
        this.loginCallback = callback;
    }

    public void setSwitchAccountCallback(WDCallback callback) {
        this.switchAccountCallback = callback;
    }

    public void setExitCallback(WDCallback callback) {
        this.exitCallback = callback;
    }

    public void setSubmitCallback(WDCallback callback) {
        this.submitCallback = callback;
    }

    public void setOrderStatusCallback(WDCallback callback) {
        this.orderStatusCallback = callback;
    }

    public void setPayCallback(WDPayCallback callback) {
        this.payCallback = callback;
    }

    public void setLogoutCallback(WDLogoutCallback callback) {
        this.logoutCallback = callback;
    }

    public void setEventCallback(WDEventCallback callback) {
        this.eventCallback = callback;
    }

    /**
     * Drops every callback but leaves the SDK flags and sdkImpl as they are, so later notices
     * still update state.
     */
    public void clear() {
        initCallback = null;
        loginCallback = null;
        switchAccountCallback = null;
        exitCallback = null;
        submitCallback = null;
        orderStatusCallback = null;
        payCallback = null;
        logoutCallback = null;
        eventCallback = null;
    }
}
