package com.bradalin.pack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a request's URL and the builder that adds the common fields and the sign to it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequestInfo {
    String url();

    Class<? extends BaseInterceptor> builder();
}
