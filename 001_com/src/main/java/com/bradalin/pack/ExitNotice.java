package com.bradalin.pack;

/**
 * Open exit result for the game's exit callback. createExitEvent() is the exit the SDK itself asks
 * for (the page's exitGame, the anti-addiction timeout): a success, like the exit button.
 */
public class ExitNotice {
    private int ret;
    private String exitInfo;
    private int exitCode;
    private String exitMsg;

    public ExitNotice(SdkResult result) {
        this.ret = result.getRet();
        this.exitInfo = result.getExitInfo();
        this.exitCode = result.getExitCode();
        this.exitMsg = result.getExitMsg();
    }

    public static ExitNotice createExitEvent() {
        return new ExitNotice(SdkResult.success());
    }

    public int getRet() {
        return ret;
    }

    public String getExitInfo() {
        return exitInfo;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getExitMsg() {
        return exitMsg;
    }
}
