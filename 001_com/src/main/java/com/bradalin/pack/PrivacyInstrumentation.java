/*
 * Wraps another Instrumentation so that activity creation can be swapped for the privacy screen
 * until the player has agreed; every real instantiation is still done by the wrapped delegate.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

public class PrivacyInstrumentation extends android.app.Instrumentation{

    private static final String tag = "ApplicationInstrumentation";
    public Instrumentation delegate;


    public PrivacyInstrumentation(Instrumentation delegate) {
        this.delegate = delegate;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {

        if (className.equals("com.bradalin.gamesdk.core.api.WDPrivacyActivity")) {
            AppConfig.setPrivacyStarted(true);
        }

        // While this flag is set, every launch passes through unchanged, including the privacy
        // screen itself, so the redirect below cannot loop.
        if (AppConfig.isPrivacyStarted()) {
            return delegate.newActivity(cl, className, intent);
        }

        // Launch the privacy screen instead and remember the requested activity
        if (AppConfig.getInstance().isForcePrivacy() || SdkConfig.getAgreeDone() != 1) {
            // Any agreeDone value other than 1 counts as not agreed. The requested class name and
            // the redirect flag are recorded in AppConfig, and the original intent, with its
            // extras, is handed to the privacy activity.
            AppConfig.targetActivity = className;
            AppConfig.redirected = true;
            return delegate.newActivity(cl, "com.bradalin.gamesdk.core.api.WDPrivacyActivity", intent);
        }
        return delegate.newActivity(cl, className, intent);
    }
}
