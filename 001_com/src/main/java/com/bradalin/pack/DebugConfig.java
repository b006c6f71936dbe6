/*
 * Decides whether debug mode is on by reading wd/wd_debug.ini through FileUtils.loadProperties.
 * Only a "switch" entry of exactly "1" turns it on, and a null result leaves it off. Each load
 * call builds a new instance, so each call reads the file again.
 */
package com.bradalin.pack;

import android.content.Context;

import java.io.File;
import java.util.Properties;

public class DebugConfig {
    private static final String DEBUG_CONFIG_PATH =  "wd" + File.separator + "wd_debug.ini";
    private boolean enabled = false;

    private DebugConfig(Context context) {
        Properties properties = FileUtils.loadProperties(context, DEBUG_CONFIG_PATH);
        if (properties == null) {
            return;
        }

        String entry = properties.getProperty("switch");
        if ("1".equals(entry)) {
            enabled = true;
        }
    }

    public static DebugConfig load(Context context) {
        return new DebugConfig(context);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
