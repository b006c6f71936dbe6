/*
 * Wraps string encryption for the package, with two routes. CryptoCore does the work for a
 * caller-supplied key or for a default key built from KEY_SEED. A second route uses AesCipher with
 * a key taken from the MD5 of an app id and an IV from a secret, carried as Base64 text. Each
 * method returns an empty string for empty input. Each one catches its own exceptions rather than
 * throwing.
 */
package com.bradalin.pack;

import android.text.TextUtils;
import android.util.Base64;

import com.mirero.msdk.util.CryptoCore;

public class CryptoUtil {

    /**
     * The default key is this seed reversed, rebuilt on every call. Encrypt and decrypt derive it
     * the same way, so their outputs match.
     */
    private static final String KEY_SEED = "YOUR_KEY_SEED";

    /**
     * 加密
     *
     * @param key  字符串
     * @param data 明文
     * @return 密文
     */
    public static String encrypt(String key, String data) {
        // Null or empty plaintext returns "" at once, without calling CryptoCore.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // Stays null if CryptoCore throws, so a caller gets null on failure but "" on empty input.
        String encryptData = null;
        try {
            encryptData = CryptoCore.encrypt(key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptData;
    }

    /**
     * 解密
     *
     * @param key        字符串
     * @param encryptStr 密文
     * @return 明文
     */
    public static String decrypt(String key, String encryptStr) {
        // Starts as "" and is only replaced on success, so empty input and a failed decrypt both
        // return "".
        String data = "";
        if (TextUtils.isEmpty(encryptStr)) {
            return data;
        }
        try {
            data = CryptoCore.decrypt(key, encryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 加密
     *
     * @param data 明文
     * @return 密文
     */
    public static String encryptWithDefaultKey(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // Built the same way as in decryptWithDefaultKey, so text encrypted here can be decrypted
        // there.
        String key = new StringBuffer(KEY_SEED).reverse().toString();
        String encryptData = null;
        try {
            encryptData = CryptoCore.encrypt(key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptData;
    }

    /**
     * 解密
     *
     * @param encryptStr 密文
     * @return 明文
     */
    public static String decryptWithDefaultKey(String encryptStr) {
        String data = "";
        if (TextUtils.isEmpty(encryptStr)) {
            return data;
        }
        try {
            String key = new StringBuffer(KEY_SEED).reverse().toString();
            data = CryptoCore.decrypt(key, encryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    public static String encryptToBase64(String appId, String secret, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            // Key is the first 24 characters of the lowercased md5String result, taken as UTF-8
            // bytes. A result shorter than 24 characters makes substring throw, which the catch
            // turns into "".
            String key = Md5Util.md5String(appId).toLowerCase().substring(0, 24);
            // The IV is the raw UTF-8 bytes of secret. A null secret throws here and the method
            // returns "".
            byte[] iv = secret.getBytes("UTF-8");

            byte[] data = content.getBytes("UTF-8");
            byte[] encryptBytes = AesCipher.encrypt(key.getBytes("UTF-8"), iv, data);
            // Base64.DEFAULT wraps long output with line breaks and adds a trailing newline.
            // decryptFromBase64 decodes with the same flag.
            return Base64.encodeToString(encryptBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decryptFromBase64(String appId, String secret, String encryptedStr) {
        if (TextUtils.isEmpty(encryptedStr)) {
            return "";
        }
        try {
            // Must match the key derivation in encryptToBase64, or decryption fails and "" is
            // returned.
            String key = Md5Util.md5String(appId).toLowerCase().substring(0, 24);
            byte[] iv = secret.getBytes("UTF-8");

            byte[] encryptedData = Base64.decode(encryptedStr, Base64.DEFAULT);
            byte[] rawData = AesCipher.decrypt(key.getBytes("UTF-8"), iv, encryptedData);
            return new String(rawData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
