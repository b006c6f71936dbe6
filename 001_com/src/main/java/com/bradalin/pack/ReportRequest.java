package com.bradalin.pack;

/**
 * Reports the device after init (device_id, client ids and the game ids come from the builder).
 */
@RequestInfo(builder = CommonParamsInterceptor.class, url = ApiUrls.DEVICE_INDEX_URL)
public class ReportRequest extends BaseRequest {
    public ReportRequest() {
        addParameter("sdk_ver", "2.1.0");
        addParameter("app_ver", AppInfo.getVersionName());
    }
}
