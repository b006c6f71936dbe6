/*
 * Carries a payment outcome in one of two shapes: ofPayInfo gives ret 0 with only payInfo set, and
 * ofError gives ret 1 with a code and a message. toString renders all four fields as JSON and
 * falls back to the default Object string on JSONException.
 */
package com.bradalin.pack;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
	private int ret = 0;
	private String payInfo;
	private int payCode;
	private String payMsg;
	
	/**
	 * In this success shape, payCode stays 0 and payMsg stays null.
	 */
	private PayResult(String payInfo) {
		this.payInfo = payInfo;
	}
	
	public static PayResult ofPayInfo(String payInfo) {
		return new PayResult(payInfo);
	}
	
	public String getPayInfo() {
		return payInfo;
	}

	public String getPayMsg() {
		return payMsg;
	}

	public int getRet() {
		return ret;
	}

	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("ret", ret);
			json.put("payInfo", payInfo);
			json.put("payCode", payCode);
			json.put("payMsg", payMsg);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}

	public static PayResult ofError(int payCode, String payMsg) {
		return new PayResult(payCode, payMsg);
	}

	public int getPayCode() {
		return payCode;
	}

	private PayResult(int payCode, String payMsg) {
		this.ret = 1;
		this.payCode = payCode;
		this.payMsg = payMsg;
	}
}
