/*
 * Application class that extends SDK007Application and forwards each process-level callback to
 * SDKApplicationHelper after the superclass has handled it, so the superclass's setup always runs
 * first. attachBaseContext passes both this application and the base context,
 * onConfigurationChanged passes the new configuration, and getApplicationContext only returns the
 * superclass result.
 */
package com.norritro.sdk.impl;

import android.content.Context;
import android.content.res.Configuration;

import com.norritro.sdk.lp.SDKApplicationHelper;
import com.norrazo.lib.application.SDK007Application;

public class ChannelshaoxingNoProxyApplication extends SDK007Application {

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        // sdk attach base context 初始化
        SDKApplicationHelper.getInstance().reflectInvokeSDKAttachBaseContext(this, baseContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 执行SDK的相应方法
        SDKApplicationHelper.getInstance().reflectInvokeSDKOnCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // 执行SDK的相应方法
        SDKApplicationHelper.getInstance().reflectInvokeSDKOnTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 执行SDK的相应方法
        SDKApplicationHelper.getInstance().reflectInvokeSDKOnConfigurationChanged(newConfig);
    }

    @Override
    public Context getApplicationContext(){
        return super.getApplicationContext();
    }



}
