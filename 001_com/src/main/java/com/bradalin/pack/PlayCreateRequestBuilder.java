package com.bradalin.pack;

/**
 * PlayCreateRequest already carries the ids, tm and the sign the server put in the order, so
 * nothing is added and nothing is signed again.
 */
public class PlayCreateRequestBuilder extends BaseInterceptor {

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        // The order's own fields are sent as they are.
    }

    @Override
    public void addSignature(BaseRequest request, String[] args) throws Throwable {
        // The order's sign is the server's; a second one would not match it.
    }

    @Override
    public String getRequestUrl(BaseRequest request, RequestInfo requestInfo) throws Throwable {
        return requestInfo.url();
    }
}
