package com.bradalin.pack;

/**
 * Open pay result for the game's pay callback: copied from the internal PayResult, or a failure
 * from create(code, msg).
 */
public class PayNotice {
    private int ret;
    private String payInfo;
    private int payCode;
    private String payMsg;

    public PayNotice(PayResult result) {
        this.ret = result.getRet();
        this.payInfo = result.getPayInfo();
        this.payCode = result.getPayCode();
        this.payMsg = result.getPayMsg();
    }

    private PayNotice(int payCode, String payMsg) {
        this.ret = 1;
        this.payCode = payCode;
        this.payMsg = payMsg;
    }

    public static PayNotice create(int payCode, String payMsg) {
        return new PayNotice(payCode, payMsg);
    }

    public int getRet() {
        return ret;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getPayMsg() {
        return payMsg;
    }
}
