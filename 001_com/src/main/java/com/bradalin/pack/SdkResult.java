/*
 * Holds the result of SDK setup. success sets ret to 0 with a fixed info message, and failure sets
 * ret to 1 with a code and a message. toString writes all four fields as JSON. JSONObject.put
 * drops a key whose value is null, so exitInfo is absent on failure and exitMsg is absent on
 * success.
 */
package com.bradalin.pack;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkResult {
    private static final String DEFAULT_MSG = "init success.";

    private int ret;
    private int exitCode;
    private String exitInfo;
    private String exitMsg;

    private SdkResult(int exitCode, String exitMsg) {
        ret = 1;
        this.exitCode = exitCode;
        this.exitMsg = exitMsg;
    }

    private SdkResult(){
        ret = 0;
        exitInfo = DEFAULT_MSG;
    }

    public static SdkResult failure(int exitCode, String exitMsg) {
        return new SdkResult(exitCode,exitMsg);
    }

    public static SdkResult success() {
        return new SdkResult();
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getExitInfo() {
        return exitInfo;
    }

    public String getExitMsg() {
        return exitMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("ret", ret);
            jo.put("exitInfo", exitInfo);
            jo.put("exitCode", exitCode);
            jo.put("exitMsg", exitMsg);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to the default Object text only when building the JSON throws.
        return super.toString();
    }
}
