package com.bradalin.pack;

/**
 * Open role-submit failure for the game's submit callback.
 */
public class SubmitErrorEventFactory {
    private int submitCode;
    private String submitMsg;

    private SubmitErrorEventFactory(int submitCode, String submitMsg) {
        this.submitCode = submitCode;
        this.submitMsg = submitMsg;
    }

    public static SubmitErrorEventFactory create(int submitCode, String submitMsg) {
        return new SubmitErrorEventFactory(submitCode, submitMsg);
    }

    public int getSubmitCode() {
        return submitCode;
    }

    public String getSubmitMsg() {
        return submitMsg;
    }
}
