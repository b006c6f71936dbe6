/*
 * Wraps CipherUtil encryption in a URL-safe text form. encryptUrlSafe drops '=' and maps '/' to
 * '_' and '+' to '-', and decryptUrlSafe maps these back before decrypting. The one-argument forms
 * use SdkConfig.getGameKey() as the key.
 */
package com.bradalin.pack;

public class UrlSafeCrypto {
    public static String decrypt(String src, String key) {
        return CipherUtil.decrypt(src, key);
    }

    public static String decryptUrlSafe(String src, String key) {
        // replaceAll takes a regex pattern and a replacement, so '+' must be escaped; the '='
        // padding removed during encryption is not put back here.
        String replaced =  src.replaceAll("_", "/").replaceAll("-", "\\+");
        return CipherUtil.decrypt(replaced, key);
    }

    public static String decryptUrlSafe(String src) {
        // The key defaults to SdkConfig.getGameKey().
        return decryptUrlSafe(src, SdkConfig.getGameKey());
    }

    public static String encrypt(String src, String key) {
        return CipherUtil.encrypt(src, key);
    }

    public static String encryptUrlSafe(String src, String key) {
        String encrypted = CipherUtil.encrypt(src, key);
        // Example: "ab+/c==" becomes "ab-_c".
        return encrypted.replaceAll("=", "").replaceAll("/", "_").replaceAll("\\+", "-");
    }

    public static String encryptUrlSafe(String src) {
        return encryptUrlSafe(src, SdkConfig.getGameKey());
    }
}
