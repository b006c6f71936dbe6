// Stand-in for the TapTap SDK's TapTapSdk (tap-core is an AAR not available here): keeps the options the
// game initialised it with, which the login stand-in reads.
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }

    /** The client id the SDK was initialised with, or null before init. */
    public static String clientId() {
        return options == null ? null : options.clientId;
    }

    /** The client token the SDK was initialised with, or null before init. */
    public static String clientToken() {
        return options == null ? null : options.clientToken;
    }
}
