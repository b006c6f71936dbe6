package com.bradalin.pack;

/**
 * Clears what the previous login left running: its anti-addiction polling stops, and the polling
 * of the new account (started again by the next pay result) shows its dialogs over the game's
 * current activity.
 */
public class StateManager {
    private static final StateManager INSTANCE = new StateManager();

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public void clearLoginState() {
        LoginController.getInstance().stop();
        LoginController.getInstance().setActivity(WdSdkImpl.getActivity());
    }
}
