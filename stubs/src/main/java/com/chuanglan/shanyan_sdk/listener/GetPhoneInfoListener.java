// Stand-in for the ShanYan (Chuanglan) one-key login SDK's GetPhoneInfoListener (the vendor AAR is not available here).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
