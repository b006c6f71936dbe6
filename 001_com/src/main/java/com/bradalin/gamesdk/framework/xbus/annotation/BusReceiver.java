/*
 * Runtime retention is required because Bus.register reads the annotation by reflection. Methods
 * without it are never registered, and the default mode is Sender.
 */
package com.bradalin.gamesdk.framework.xbus.annotation;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记事件接收方法（一个参数，即事件类型）；mode 决定在哪个线程投递。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusReceiver {
    Bus.EventMode mode() default Bus.EventMode.Sender;
}
