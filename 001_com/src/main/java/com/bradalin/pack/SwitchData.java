/*
 * Records a switch-account outcome: ofUserInfo gives ret 0 with only userInfo, ofError gives ret 1
 * with a code and message, and toString renders all four fields as one JSON object.
 */
package com.bradalin.pack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal switch-account result, posted by LoginManager; SdkServiceImpl turns it into the open
 * SwitchResult.
 */
public class SwitchData {
	private int ret = 0;
	private String userInfo;
	private int switchCode;
	private String switchMsg;

	private SwitchData(String userInfo) {
		this.userInfo = userInfo;
	}

	private SwitchData(int switchCode, String switchMsg) {
		this.ret = 1;
		this.switchCode = switchCode;
		this.switchMsg = switchMsg;
	}

	public static SwitchData ofUserInfo(String userInfo) {
		return new SwitchData(userInfo);
	}

	public static SwitchData ofError(int switchCode, String switchMsg) {
		return new SwitchData(switchCode, switchMsg);
	}

	public int getRet() {
		return ret;
	}

	public int getSwitchCode() {
		return switchCode;
	}

	public String getSwitchMsg() {
		return switchMsg;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("ret", ret);
			// JSONObject.put drops a key whose value is null, so an error result's JSON has no
			// userInfo entry.
			json.put("userInfo", userInfo);
			json.put("switchCode", switchCode);
			json.put("switchMsg", switchMsg);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when building the JSON throws, so toString never returns null.
		return super.toString();
	}
}
