/*
 * Encrypts and decrypts strings with RC4 keyed from an MD5 of the caller's key. encrypt salts the
 * RC4 key with four random characters and prefixes the plaintext with a zero block and a
 * 16-character hash check. It returns the salt followed by the Base64 ciphertext. decrypt rebuilds
 * the key from the salt and returns the payload only if the hash check matches; all methods are
 * stateless statics.
 */
package com.bradalin.pack;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CipherUtil {
	
	/**
	 * safe substring
	 * 
	 * @param string
	 * @param start
	 * @param len
	 * @return
	 */
	private static String substringSafe(String string, int start, int len) {
		// Clamps a substring request instead of throwing. A negative len takes that many
		// characters ending at start, and a negative start shortens len by the overshoot. For
		// example, start 5 with len -3 gives characters 2 to 4, and start -2 with len 5 gives the
		// first 3.
		int strStart = start, L = len;
		String str = "";

		if (start >= 0) {
			if (len < 0) {
				L = len * -1;
				strStart = start - L;
				if (strStart < 0) {
					L = start;
					strStart = 0;
				}
			}

			if (strStart > string.length()) {
				return str;
			}
		} else {
			if (len < 0) {
				return str;
			} else {
				L = len + start;
				strStart = 0;
				if (L <= 0) {
					return str;
				}
			}
		}

		// The end is cut to the string's length, so an over-long len just returns the tail from
		// strStart.
		str = string.substring(strStart, strStart + ((string.length() - strStart < L) ? string.length() - strStart : L));
		return str;
	}

	/**
	 * init the state table
	 * 
	 * @param password
	 * @param len
	 * @return
	 */
	private static byte[] initRc4State(byte[] password, int len) {
		// Builds the RC4 key schedule: an identity permutation, then one swap per entry, with j
		// accumulating the entry and the password byte at i modulo the password length, so the
		// password must be non-empty.
		int i, j = 0;
		byte[] s = new byte[len];
		for (i = 0; i < len; i++) {
			s[i] = (byte)i;
		}
				
		for (i = 0; i < len; i++) {
			j = (j + (toUnsigned(s[i])) + password[i % password.length]) % len;

			byte t = s[i];
			s[i] = s[j];
			s[j] = t;
		}

		return s;
	}

	/**
	 * random string
	 * 
	 * @param lens
	 * @return
	 */
	private static String randomString(int lens) {
		// nextInt(35) returns 0 to 34, which matches the 35 entries of CHARS, so the index always
		// stays in range.
		char[] CHARS = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w',
				'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
		String res = "";
		SecureRandom r = new SecureRandom();
		for (int i = 0; i < lens; i++) {
			res += CHARS[Math.abs(r.nextInt(35))];
		}

		return res;
	}

	/**
	 * RC4 crypt subroutine. Does an encrypt/decrypt operation on the data block
	 * 
	 * @param data
	 * @param password
	 * @return
	 */
	private static byte[] rc4Crypt(byte[] data, String password) {
		// Each step advances i, adds s[i] into j, swaps the two entries and XORs the data byte
		// with the entry at s[i]+s[j]. Because of the XOR, the same call decrypts what it
		// encrypted; a null argument yields null.
		if (data == null || password == null)
			return null;
		byte[] str = new byte[data.length];
		byte[] s = initRc4State(password.getBytes(), 256);

		int i = 0, j = 0;
		for (int y = 0; y < data.length; y++) {
			i = i + 1;
			i = i % s.length;

			j = (j + (toUnsigned(s[i])) % s.length) % s.length;
			byte t = s[i];
			s[i] = s[j];
			s[j] = t;

			byte k = s[(toUnsigned(s[i]) + toUnsigned(s[j])) % s.length];
			str[y] = (byte) (data[y] ^ toUnsigned(k));
		}

		return str;
	}

	/**
	 * encrypt
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public static String encrypt(String data, String key) {
		String i = "";
		if (data == null || key == null) {
			return i;
		}

		try {
			// keya and keyb come from the two halves of the 32-character hex key, so encrypt and
			// decrypt derive the same pair from the same key.
			key = md5Hex(key);
			String keya = md5Hex(substringSafe(key, 0, 16));
			String keyb = md5Hex(substringSafe(key, 16, 16));
			// The random salt makes the RC4 key differ on each call, and it is sent in clear as
			// the output prefix so decrypt can rebuild cryptkey.
			String keyc = randomString(4);
			String cryptkey = keya + md5Hex(keya + keyc);
			key = cryptkey;
			// Plaintext layout: ten '0' characters, then the first 16 hex characters of md5(data +
			// keyb), then data. decrypt therefore checks positions 10 to 25 and takes the payload
			// from 26.
			data = "0000000000" + substringSafe(md5Hex(data + keyb), 0, 16) + data;
			byte[] dataBytes = data.getBytes("UTF-8");

			byte[] cipherDataByte = rc4Crypt(dataBytes, key);
			String cipherDateBase64 = EncodeUtils.base64EncodeToString(cipherDataByte);
			i = keyc + cipherDateBase64;
			return i;
		} catch (Exception e) {
		}
		// Reached only when the try block threw, so callers get the same empty string as for null
		// input.
		return "";
	}
	
	/**
	 * decrypt
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public static String decryptUrlSafe(String data, String key) {
		// Maps the URL-safe characters '_' and '-' back to '/' and '+' before the normal decrypt;
		// null data throws here, because replaceAll runs before decrypt's null check.
		data = data.replaceAll("_", "/");
		data = data.replaceAll("-", "\\+");
		return decrypt(data, key);
	}

	/**
	 * safe substring suport single parameter
	 * 
	 * @param string
	 * @param start
	 * @return
	 */
	private static String substringFrom(String string, int start) {
		return substringSafe(string, start, string.length());
	}
	
	public static String decrypt(String data, String key) {
		String res = null;
		String keya, keyb, keyc, cryptKey = "";
		byte[] cipherDataByte = null;

		if (data == null || key == null) {
			return "";
		}

		try {
			key = md5Hex(key);
			keya = md5Hex(substringSafe(key, 0, 16));
			keyb = md5Hex(substringSafe(key, 16, 16));
			
			// The first four characters are the salt written by encrypt, and the rest is the
			// Base64 ciphertext.
			keyc = substringSafe(data, 0, 4);
			cryptKey = keya + md5Hex(keya + keyc);
			String cipherData = substringFrom(data, 4);
			cipherDataByte = EncodeUtils.base64Decode(cipherData);

			res = new String(rc4Crypt(cipherDataByte, cryptKey));
			if (substringSafe(res, 10, 16).equals(substringSafe(md5Hex(substringFrom(res, 26) + keyb), 0, 16))) {
				res = substringFrom(res, 26);
				return res;
			} else {
				// xx=
				String cd = data + "=";
				cd = substringFrom(cd, 4);
				cipherDataByte = EncodeUtils.base64Decode(cd);
				res = new String(rc4Crypt(cipherDataByte, cryptKey));
				if (substringSafe(res, 10, 16).equals(substringSafe(md5Hex(substringFrom(res, 26) + keyb), 0, 16))) {
					res = substringFrom(res, 26);
					return res;
				} else {
					// xx==
					cd = data + "==";
					cd = substringFrom(cd, 4);
					cipherDataByte = EncodeUtils.base64Decode(cd);
					res = new String(rc4Crypt(cipherDataByte, cryptKey));
					if (substringSafe(res, 10, 16).equals(substringSafe(md5Hex(substringFrom(res, 26) + keyb), 0, 16))) {
						res = substringFrom(res, 26);
						return res;
					} else {
						// If none of the three decodings verifies, the method returns the literal
						// "2", not the empty string used for null input or exceptions.
						return "2";
					}
				}

			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * do signed byte code to unsigned code
	 */
	private static int toUnsigned(byte b) {
		// Maps a signed byte to 0..255; for example, -1 gives 255 and 5 stays 5.
		return (b + 256) % 256;
	}

	/**
	 * md5 and hex the string to hex style md5
	 * 
	 * @param data
	 * @return
	 */
	private static String md5Hex(String data) {
		// Zero-pads single hex digits so each byte gives two characters (0x0a gives "0a") and the
		// result has 32 characters. If MD5 is unavailable, the result is the empty string.
		StringBuffer md5StrBuff = new StringBuffer();

		try {
			MessageDigest alg = MessageDigest.getInstance("MD5");
			byte temd5Bytes[] = alg.digest(data.getBytes());
			for (int i = 0; i < temd5Bytes.length; i++) {
				if (Integer.toHexString(0xFF & temd5Bytes[i]).length() == 1)
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & temd5Bytes[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & temd5Bytes[i]));
			}
		} catch (NoSuchAlgorithmException e) {
			// ignore
		}
		return md5StrBuff.toString();
	}
}
