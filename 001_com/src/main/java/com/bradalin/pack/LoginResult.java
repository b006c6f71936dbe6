/*
 * Carries a login outcome in one of two shapes: ofUserInfo gives ret 0 with only userInfo set, and
 * ofError gives ret 1 with a code and a message. toString renders all four fields as JSON and
 * falls back to the default Object string if JSONObject rejects a value.
 */
package com.bradalin.pack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {
	private int ret = 0;
	private String userInfo;
	private int loginCode;
	private String loginMsg;
	
	/**
	 * In this success shape, loginCode stays 0 and loginMsg stays null.
	 */
	private LoginResult(String userInfo) {
		this.userInfo = userInfo;
	}
	
	public static LoginResult ofUserInfo(String userInfo) {
		return new LoginResult(userInfo);
	}
	
	public String getLoginMsg() {
		return loginMsg;
	}

	public int getRet() {
		return ret;
	}

	public String getUserInfo() {
		return userInfo;
	}
	
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("ret", ret);
			json.put("userInfo", userInfo);
			json.put("loginCode", loginCode);
			json.put("loginMsg", loginMsg);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}

	public static LoginResult ofError(int loginCode, String loginMsg) {
		return new LoginResult(loginCode, loginMsg);
	}

	public int getLoginCode() {
		return loginCode;
	}

	private LoginResult(int loginCode, String loginMsg) {
		this.ret = 1;
		this.loginCode = loginCode;
		this.loginMsg = loginMsg;
	}
}
