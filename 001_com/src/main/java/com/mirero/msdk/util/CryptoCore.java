/*
 * Encrypts and decrypts strings under a passphrase. Both directions build a fresh Cipher through
 * cipher(), so text encrypted under one passphrase decrypts only under the same one. Failures such
 * as invalid Base64 or a wrong passphrase reach the caller as exceptions.
 */
package com.mirero.msdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密：AES/CBC/PKCS5Padding，密钥为口令的 SHA-256，结果 Base64 (NO_WRAP)。
 */
public final class CryptoCore {

    /**
     * Shared by both directions; changing it would make stored ciphertext undecryptable.
     */
    private static final byte[] IV = new byte[16];

    public static String encrypt(String key, String plain) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // SHA-256 gives 32 bytes, so the key is always AES-256 whatever the passphrase length.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
