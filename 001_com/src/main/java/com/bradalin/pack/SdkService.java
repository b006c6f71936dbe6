/*
 * Gathers the game-level actions and the Activity lifecycle and result callbacks into one contract
 * that SdkLifecycle calls into. Each method is given the Activity it concerns, so an
 * implementation need not keep one of its own.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

/**
 * The SDK's inner service: the calls SdkLifecycle forwards from the game.
 */
public interface SdkService {

    void exitGame(Activity activity);

    void init(Activity activity);

    /**
     * Unlike the other methods, this one returns a String to its caller.
     */
    String prePay(Activity activity);

    void login(Activity activity);

    void logout(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration config);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * Payment and role data travel as string-to-string maps, so callers must encode numbers as
     * text.
     */
    void pay(Activity activity, HashMap<String, String> payParams);

    void sdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void submitInfo(Activity activity, HashMap<String, String> roleInfo);

    void switchAccount(Activity activity);
}
