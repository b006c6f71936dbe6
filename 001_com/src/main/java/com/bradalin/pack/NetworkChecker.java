/*
 * Connectivity gate that runs on the calling thread. checkAfterLogin asks ConnectivityManager for
 * the active network and calls exactly one callback method before it returns.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks that the device is online before a call goes to the server.
 */
public class NetworkChecker {

    public interface NetworkCallback {
        void onFailed();

        void onSuccess();
    }

    public static void checkAfterLogin(Activity activity, NetworkCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service, no active network, or a network that exists but is not connected all count
        // as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }
}
