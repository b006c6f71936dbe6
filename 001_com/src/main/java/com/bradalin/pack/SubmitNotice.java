/*
 * Builds the result of a role submit through two private constructors: success leaves ret at 0 and
 * sets only submitInfo, while create sets ret to 1 with submitCode and submitMsg and leaves
 * submitInfo null.
 */
package com.bradalin.pack;

/**
 * Open role-submit result for the game's submit callback: the server's answer from success(info), or a
 * failure from create(code, msg).
 */
public class SubmitNotice {
    /**
     * Callers tell the two outcomes apart by ret: 0 from success, 1 from create, and no other
     * value is ever set.
     */
    private int ret;
    private String submitInfo;
    private int submitCode;
    private String submitMsg;

    private SubmitNotice(String submitInfo) {
        this.submitInfo = submitInfo;
    }

    private SubmitNotice(int submitCode, String submitMsg) {
        this.ret = 1;
        this.submitCode = submitCode;
        this.submitMsg = submitMsg;
    }

    public static SubmitNotice create(int submitCode, String submitMsg) {
        return new SubmitNotice(submitCode, submitMsg);
    }

    public static SubmitNotice success(String submitInfo) {
        return new SubmitNotice(submitInfo);
    }

    public int getRet() {
        return ret;
    }

    public String getSubmitInfo() {
        return submitInfo;
    }

    public int getSubmitCode() {
        return submitCode;
    }

    public String getSubmitMsg() {
        return submitMsg;
    }
}
