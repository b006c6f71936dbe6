/*
 * Parses a raw JSON response body into an ApiResponse, copying code, data and msg when present,
 * and throws ApiException carrying that response unless code equals 200.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonResponseConverter implements ResponseConverter {
    public JsonResponseConverter() {
    }

    @Override
    public void prepare(ConverterConfig config) throws Throwable {
    }

    /**
     * The type and class arguments are unused; malformed JSON makes the JSONObject constructor
     * throw before any field is read.
     */
    @Override
    public Object convert(Type type, Class<?> clazz, String json) throws Throwable {
        ApiResponse response = new ApiResponse();
        String message = "request --> " + json;
        WdSdkImpl.logger.debug(message);
        JSONObject jsonObject = new JSONObject(json);
        if(jsonObject.has("code")) {
            int code = jsonObject.getInt("code");
            response.code = code;
        }

        if(jsonObject.has("data")) {
            String data = jsonObject.getString("data");
            // An empty string, an empty array or a literal pair of quotes is treated like a
            // missing field and leaves data unset.
            if(!TextUtils.isEmpty(data) && !data.equals("[]") && !data.equals("\"\"")) {
                response.data = data;
            }
        }

        if(jsonObject.has("msg")) {
            String msg = jsonObject.getString("msg");
            if(!TextUtils.isEmpty(msg) && !msg.equals("[]") && !msg.equals("\"\"")) {
                response.msg = msg;
            }
        }

        // With no code field in the body, the response keeps its default code, which also throws
        // unless that default is 200.
        int resultCode = response.code;
        if(resultCode != 200) {
            throw new ApiException(response);
        } else {
            return response;
        }
    }
}
