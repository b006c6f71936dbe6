/*
 * Carries an order outcome in one of two shapes: ofOrderInfo gives ret 0 with only orderInfo set,
 * and ofError gives ret 1 with a code and a message. toString renders all four fields as JSON and
 * falls back to the default Object string if JSONObject rejects a value.
 */
package com.bradalin.pack;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResult {
	private int ret = 0;
	private String orderInfo;
	private int orderCode;
	private String orderMsg;
	
	/**
	 * In this success shape, orderCode stays 0 and orderMsg stays null.
	 */
	private OrderResult(String orderInfo) {
		this.orderInfo = orderInfo;
	}
	
	public static OrderResult ofOrderInfo(String orderInfo) {
		return new OrderResult(orderInfo);
	}
	
	public String getOrderInfo() {
		return orderInfo;
	}

	public String getOrderMsg() {
		return orderMsg;
	}

	public int getRet() {
		return ret;
	}

	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("ret", ret);
			json.put("orderInfo", orderInfo);
			json.put("orderCode", orderCode);
			json.put("orderMsg", orderMsg);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}

	public static OrderResult ofError(int orderCode, String orderMsg) {
		return new OrderResult(orderCode, orderMsg);
	}

	public int getOrderCode() {
		return orderCode;
	}

	private OrderResult(int orderCode, String orderMsg) {
		this.ret = 1;
		this.orderCode = orderCode;
		this.orderMsg = orderMsg;
	}
}
