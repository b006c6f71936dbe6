// Stand-in for the ShanYan (Chuanglan) one-key login SDK's OneKeyLoginListener (the vendor AAR is not available here).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
