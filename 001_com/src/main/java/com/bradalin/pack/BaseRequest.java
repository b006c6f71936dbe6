package com.bradalin.pack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A request: its form fields in the order added and, for a download, where and how to save. The
 * URL of a request class comes from its @RequestInfo; a download names its URL.
 */
public class BaseRequest {
    private String url;
    private final List<Param> bodyParams = new ArrayList<>();
    private boolean autoResume = true;
    private boolean autoRename = false;
    private boolean cancelFast = false;
    private String saveFilePath;
    private Executor executor;

    public BaseRequest() {
    }

    public BaseRequest(String url) {
        this.url = url;
    }

    public void addParameter(String name, Object value) {
        bodyParams.add(new Param(name, value));
    }

    public List<Param> getBodyParams() {
        return bodyParams;
    }

    public String getUrl() {
        return url;
    }

    /** Continue a partly downloaded file instead of starting over. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    /** Rename the downloaded file to the name the server gives (Content-Disposition). */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public Executor getExecutor() {
        return executor;
    }

    /** Cancel aborts the connection at once rather than after the current chunk. */
    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }

    public boolean isCancelFast() {
        return cancelFast;
    }
}
