package com.bradalin.pack;

/**
 * Open init result for the game's init callback: success from a JsInitEvent, failure from
 * create(code, msg).
 */
public class ErrorEventFactory {
    private int ret;
    private String initInfo;
    private int initCode;
    private String initMsg;

    public ErrorEventFactory(JsInitEvent event) {
        this.ret = event.getRet();
        this.initInfo = event.getInitInfo();
    }

    private ErrorEventFactory(int initCode, String initMsg) {
        this.ret = 1;
        this.initCode = initCode;
        this.initMsg = initMsg;
    }

    public static ErrorEventFactory create(int initCode, String initMsg) {
        return new ErrorEventFactory(initCode, initMsg);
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
