/*
 * Builds the init request, adding the SDK version, app version name and code, and the client id as
 * parameters; common parameters come from CommonParamsInterceptor.
 */
package com.bradalin.pack;

@RequestInfo(url = "https://game-api.example/api/v2/sy/init", builder = CommonParamsInterceptor.class)
public class InitRequest extends BaseRequest {
	public InitRequest() {
		this.buildParams();
	}

	private void buildParams() {

		this.addParameter("sdk_ver", "2.1.0");
		this.addParameter("app_ver", AppInfo.getVersionName());
		this.addParameter("app_vercode", AppInfo.getVersionCode());
		this.addParameter("client_idv", DeviceInfo.getInstance().getClientId());

	}
}
