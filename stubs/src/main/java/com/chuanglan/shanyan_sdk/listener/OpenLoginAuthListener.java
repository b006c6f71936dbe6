// Stand-in for the ShanYan (Chuanglan) one-key login SDK's OpenLoginAuthListener (the vendor AAR is not available here).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
