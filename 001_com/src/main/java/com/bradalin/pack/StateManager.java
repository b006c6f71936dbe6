package com.bradalin.pack;

/**
 * Runs when a login or switch succeeds: the previous account's anti-addiction polling stops, and
 * the polling of the new account starts (its step from auth_conf) and shows its dialogs over the
 * game's current activity.
 */
public class StateManager {
    private static final StateManager INSTANCE = new StateManager();

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public void restartLoginController() {
        LoginController.getInstance().stop();
        LoginController.getInstance().setActivity(WdSdkImpl.getActivity());
        LoginController.getInstance().start();
    }
}
