// Stand-in for the TapTap SDK's TapTapUpdate (tap-update is an AAR not available here). There is no TapTap
// store here to report a newer build, so a forced update is never found.
package com.taptap.sdk.update;

import android.util.Log;

public class TapTapUpdate {
    public static void checkForceUpdate() {
        Log.d("TapTapUpdate", "no TapTap store here: no forced update");
    }
}
