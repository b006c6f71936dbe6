/*
 * Hands out Logger objects; each call makes a fresh one and nothing is cached.
 */
package com.bradalin.pack;

public class LogManager {

    public static Logger getLogger(String tag, boolean enabled) {
        return new Logger(tag, enabled);
    }
}
