/*
 * Computes lowercase hex MD5 digests of byte arrays, strings and whole or partial files. All paths
 * feed one shared static MessageDigest, and the methods that touch it are synchronized so
 * concurrent calls cannot interleave their updates. digest() also resets it for the next call, and
 * md5String and md5File delegate to the synchronized methods.
 */
package com.bradalin.pack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
        }
    }

    public static String md5File(File file) throws IOException {
        return md5FileRange(file, 0, -1);
    }

    public static synchronized String md5Bytes(byte[] values) {
        digest.update(values);
        String md5 = toHex(digest.digest());
        return md5;
    }

    /**
     * A negative range, or one past the end, is cut to the bytes left after offsetInFile; for
     * example, a 100-byte file at offset 40 with range -1 hashes bytes 40 to 99.
     */
    public static synchronized String md5FileRange(File file, long offsetInFile, long range)
            throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            long left = file.length() - offsetInFile;
            if (range < 0 || range > left) {
                range = left;
            }
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
                    offsetInFile, range);
            digest.update(byteBuffer);
            String md5 = toHex(digest.digest());
            return md5;
        } finally {
            in.close(); // closes its channel too
        }
    }

    public static String md5String(String values) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return md5Bytes(values.getBytes());
    }

    private static String toHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

    private static String toHex(byte[] bytes, int beginIndex, int len) {
        StringBuffer sb = new StringBuffer(2 * len);
        int end = beginIndex + len;
        for (int i = beginIndex; i < end; i++) {
            appendHexByte(bytes[i], sb);
        }
        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        // The byte is sign-extended to int, but masking with 0xf0 and 0xf keeps each index in
        // 0..15; for example, -1 (0xff) yields 'f' then 'f'.
        char oh = hexDigits[(b & 0xf0) >> 4];
        char ol = hexDigits[b & 0xf];
        sb.append(oh);
        sb.append(ol);
    }

}
