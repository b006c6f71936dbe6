package com.bradalin.pack;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Field;

/**
 * The SDK's part of the game's Application: the game hands its Application hooks here. Before any
 * activity starts, attachBaseContext puts PrivacyInstrumentation in place of the process's
 * Instrumentation, so every activity launch passes the privacy gate.
 */
public class SdkApplicationDelegate implements ApplicationDelegate {

    @Override
    public void attachBaseContext(Application app, Context base) {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field field = threadClass.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Instrumentation current = (Instrumentation) field.get(thread);
            if (!(current instanceof PrivacyInstrumentation)) {
                field.set(thread, new PrivacyInstrumentation(current));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Application app) {
        // 隐私门在 attachBaseContext 已装好，这里没有别的要做
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 悬浮球等界面随 Activity 的配置变化重排（sdkOnConfigurationChanged），与 Application 无关
    }

    @Override
    public void onTerminate() {
        LoginController.getInstance().stop();
    }
}
