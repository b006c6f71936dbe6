/*
 * Static wrappers that build a key by reversing a fixed literal on every call and pass it with the
 * text to CryptoCore, printing any thrown exception instead of propagating it.
 */
package com.mirero.msdk.util;

import android.text.TextUtils;

public final class KeyedStringCrypto {

    public static String encrypt(String content) {
        // Null or empty input returns an empty string without calling CryptoCore.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String encrypted = null;
        String key = new StringBuffer("YOUR_CRYPTO_KEY").reverse().toString();
        try {
            encrypted = CryptoCore.encrypt(key, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when CryptoCore throws, while decrypt falls back to an empty string.
        return encrypted;
    }

    public static String decrypt(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String decrypted = "";
        String key = new StringBuffer("YOUR_CRYPTO_KEY").reverse().toString();
        try {
            decrypted = CryptoCore.decrypt(key, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }
}
