/*
 * Carries the error code, message and data of a failed API call; the ApiResponse constructor
 * copies all three from the response, while the code-and-message constructor sets data to an empty
 * string.
 */
package com.bradalin.pack;

public class ApiException extends Exception {
    private String data;
    private int code;
    private String msg;

    public ApiException(int code, String message) {
        super(message);
        this.data = "";
        this.code = code;
        this.msg = message;
    }

    public ApiException(ApiResponse apiResponse) {
        super(apiResponse.toString());
        this.msg = apiResponse.msg;
        this.data = apiResponse.data;
        this.code = apiResponse.code;
    }

    public int getCode() {
        return this.code;
    }

    public String getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }
}
