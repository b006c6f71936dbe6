package com.bradalin.pack;

/**
 * Builds one request: a new instance per request (instances capture the ids and the time when
 * made). HttpClient calls addRequestParams, then addSignature, then getRequestUrl.
 */
public abstract class BaseInterceptor {

    public abstract void addRequestParams(BaseRequest request) throws Throwable;

    public abstract void addSignature(BaseRequest request, String[] args) throws Throwable;

    public abstract String getRequestUrl(BaseRequest request, RequestInfo requestInfo) throws Throwable;
}
