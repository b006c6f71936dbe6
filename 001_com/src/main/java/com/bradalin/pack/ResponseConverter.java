package com.bradalin.pack;

import java.lang.reflect.Type;

/**
 * Turns a response body into the result object; throws for an answer that is an error.
 */
public interface ResponseConverter {
    void prepare(ConverterConfig config) throws Throwable;

    Object convert(Type type, Class<?> clazz, String json) throws Throwable;
}
