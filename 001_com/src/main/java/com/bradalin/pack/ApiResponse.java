package com.bradalin.pack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer: code (200 = ok), msg and data (the raw JSON text of the data field).
 */
public class ApiResponse {
    public int code;
    public String data;
    public String msg;

    public ApiResponse() {
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            json.put("data", data);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
