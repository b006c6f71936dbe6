// Stand-in for the MSA device id service (com.bun.miitmdid). No MSA service runs here, so it
// answers as an unsupported device does: the listener gets (false, null) and the code is 1008612,
// unless a test has called setOaid: then it answers as a supporting device with that OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_INFO_RESULT_OK = 1008610;

    private static String oaid;

    /**
     * For tests only: the next calls answer as a supporting device with this OAID (null: unsupported).
     */
    public static void setOaid(String id) {
        oaid = id;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String id = oaid;
        if (id == null) {
            if (listener != null) {
                listener.OnSupport(false, null);
            }
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                public String getOAID() {
                    return id;
                }

                public String getVAID() {
                    return "";
                }

                public String getAAID() {
                    return "";
                }
            });
        }
        return INIT_INFO_RESULT_OK;
    }
}
