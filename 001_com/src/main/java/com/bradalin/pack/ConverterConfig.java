package com.bradalin.pack;

/**
 * What a converter may check before converting: the URL asked and the HTTP status answered.
 */
public class ConverterConfig {
    public final String url;
    public final int statusCode;

    public ConverterConfig(String url, int statusCode) {
        this.url = url;
        this.statusCode = statusCode;
    }
}
