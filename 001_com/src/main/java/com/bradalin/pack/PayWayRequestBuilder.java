package com.bradalin.pack;

/**
 * PayWayListRequest carries the order's gid, pid and tm itself; this adds the client and signs
 * them like every other request.
 */
public class PayWayRequestBuilder extends BaseInterceptor {
    public String clientType = "android";

    @Override
    public void addRequestParams(BaseRequest request) throws Throwable {
        request.addParameter("client", this.clientType);
    }

    @Override
    public void addSignature(BaseRequest request, String[] args) throws Throwable {
        request.addParameter("sign", RequestUtils.signParams(request.getBodyParams()));
    }

    @Override
    public String getRequestUrl(BaseRequest request, RequestInfo requestInfo) throws Throwable {
        return requestInfo.url();
    }
}
