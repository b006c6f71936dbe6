/*
 * Carries an init outcome to the game. The JsInitEvent constructor copies ret and initInfo and
 * leaves the code at 0 and the message null. create sets ret to 1 and keeps the given code and
 * message, leaving initInfo null.
 */
package com.bradalin.pack;

/**
 * Open init result for the game's init callback: success from a JsInitEvent, failure from
 * create(code, msg).
 */
public class InitNotice {
    private int ret;
    private String initInfo;
    private int initCode;
    private String initMsg;

    public InitNotice(JsInitEvent event) {
        this.ret = event.getRet();
        this.initInfo = event.getInitInfo();
    }

    private InitNotice(int initCode, String initMsg) {
        this.ret = 1;
        this.initCode = initCode;
        this.initMsg = initMsg;
    }

    public static InitNotice create(int initCode, String initMsg) {
        return new InitNotice(initCode, initMsg);
    }

    public int getRet() {
        return ret;
    }

    public String getInitInfo() {
        return initInfo;
    }

    public int getInitCode() {
        return initCode;
    }

    public String getInitMsg() {
        return initMsg;
    }
}
