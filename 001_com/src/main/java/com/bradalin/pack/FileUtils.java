package com.bradalin.pack;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FileUtils {

    /**
     * Reads an assets file as key=value properties (UTF-8); null when it is missing or unreadable.
     */
    public static Properties loadProperties(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties;
        } catch (Exception e) {
            return null;
        }
    }
}
