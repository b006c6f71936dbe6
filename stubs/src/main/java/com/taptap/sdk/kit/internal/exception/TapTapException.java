// Stand-in for the TapTap SDK's TapTapException (tap-core is an AAR not available here).
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
