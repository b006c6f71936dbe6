/*
 * Holds the outcome of an account switch. Success carries the user info string, and failure
 * carries a code and message with ret set to RET_FAILED. Instances come from the two factory
 * methods or are copied from another SwitchResult or a SwitchData. toString renders the four
 * fields as a JSON object.
 */
package com.bradalin.pack;


import org.json.JSONException;
import org.json.JSONObject;

public class SwitchResult {

    public final static int RET_OK = 0;

    public final static int RET_FAILED = 1;

    /**
     * Only the failure constructor changes this, so any result built from user info reports
     * RET_OK.
     */
    private int ret = RET_OK;
    //错误码
    private int switchCode;
    //错误信息
    private String switchMsg;
    //切换帐号成功时的用户信息
    private String userInfo;

    /**
     * Success result: switchCode stays 0 and switchMsg stays null.
     */
    private SwitchResult(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Failure result: userInfo stays null.
     */
    private SwitchResult(int errorCode, String errorMsg) {
        ret = RET_FAILED;
        this.switchCode = errorCode;
        this.switchMsg = errorMsg;
    }

    public static SwitchResult fromUserInfo(String jsonStr) {
        return new SwitchResult(jsonStr);
    }

    public static SwitchResult fromCodeMsg(int errorCode, String errorMsg) {
        return new SwitchResult(errorCode, errorMsg);
    }

    public int getRet() {
        return ret;
    }

    public int getSwitchCode() {
        return switchCode;
    }

    public String getSwitchMsg() {
        return switchMsg;
    }

    public String getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        // Android's JSONObject.put removes the key for a null value, so a failure result's JSON
        // has no userInfo and a success result's has no switchMsg.
        JSONObject obj = new JSONObject();
        String jsonString = "";
        try {
            obj.put("ret", ret);
            obj.put("userInfo", userInfo);
            obj.put("switchCode", switchCode);
            obj.put("switchMsg", switchMsg);
            jsonString = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
        return jsonString;
    }

    /**
     * Copies the four fields through getters, giving the same ret even for a failure result.
     */
    public SwitchResult(SwitchResult switchEv){
        ret = switchEv.getRet();
        switchCode = switchEv.getSwitchCode();
        switchMsg = switchEv.getSwitchMsg();
        userInfo = switchEv.getUserInfo();
    }

    /**
     * Copies ret as reported by SwitchData instead of deriving it from which fields are set.
     */
    public SwitchResult(SwitchData switchData){
        ret = switchData.getRet();
        switchCode = switchData.getSwitchCode();
        switchMsg = switchData.getSwitchMsg();
        userInfo = switchData.getUserInfo();
    }
}
