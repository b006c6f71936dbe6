/*
 * Passes each game-facing call straight through to an SdkServiceImpl that the constructor creates
 * and registers on the Bus, and adds no logic of its own. The Activity and the other arguments go
 * unchanged to the service method with the same role. Only the permissions callback changes name,
 * becoming sdkOnRequestPermissionsResult. Because registration happens in the constructor, this
 * object must exist before anything that expects the service to receive Bus events.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;

/**
 * Holds the one SdkService and forwards the game's calls to it. The service is registered on the
 * Bus at construction, so events posted before init (e.g. "init_action") already reach it.
 */
public class SdkLifecycle {

    /**
     * Set once per SdkLifecycle, and every forwarding method below calls it, so calls cannot reach
     * a different service.
     */
    private final SdkService service;

    public SdkLifecycle(WdSdkImpl sdkImpl) {
        service = new SdkServiceImpl();
        // Each SdkLifecycle built registers its own new service on the same default Bus, so a
        // second instance means a second subscriber.
        Bus.getDefault().register(service);
    }

    public void init(Activity activity) {
        service.init(activity);
    }

    public void onGameExit(Activity activity) {
        service.exitGame(activity);
    }

    public void login(Activity activity) {
        service.login(activity);
    }

    public void logout(Activity activity) {
        service.logout(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        service.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration config) {
        service.onConfigurationChanged(activity, config);
    }

    public void onCreate(Activity activity) {
        service.onCreate(activity);
    }

    public void onDestroy(Activity activity) {
        service.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        service.onNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        service.onPause(activity);
    }

    /**
     * Forwarded under the service's sdk-prefixed name, with the permission and result arrays
     * passed as the same references.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        service.sdkOnRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onRestart(Activity activity) {
        service.onRestart(activity);
    }

    public void onResume(Activity activity) {
        service.onResume(activity);
    }

    public void onStart(Activity activity) {
        service.onStart(activity);
    }

    public void onStop(Activity activity) {
        service.onStop(activity);
    }

    /**
     * payParams is handed to the service as the same map reference, without copying or checking.
     */
    public void pay(Activity activity, HashMap<String, String> payParams) {
        service.pay(activity, payParams);
    }

    public void submitInfo(Activity activity, HashMap<String, String> roleInfo) {
        service.submitInfo(activity, roleInfo);
    }

    public void switchAccount(Activity activity) {
        service.switchAccount(activity);
    }
}
