/*
 * Static AES-CBC helpers that build a new Cipher for each call, so the calls share no cipher
 * state. A wrong key or IV length fails in init, and a wrong key or damaged data usually fails the
 * padding check in decrypt; both cases come out as thrown exceptions.
 */
package com.bradalin.pack;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key as given (16, 24 or 32 bytes) and a 16-byte IV.
 */
public class AesCipher {

    public static byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
