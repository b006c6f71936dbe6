package com.bradalin.pack;

import java.security.SecureRandom;

/**
 * A suggested account and password for quick registration when the server gives no name:
 * "wd" and 8 digits; 8 letters and digits (within the 6-16 the password rules ask).
 */
public class RandomGenerator {
    private static final String LETTERS_DIGITS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomName() {
        StringBuilder sb = new StringBuilder("wd");
        for (int i = 0; i < 8; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    public static String randomPassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(LETTERS_DIGITS.charAt(RANDOM.nextInt(LETTERS_DIGITS.length())));
        }
        return sb.toString();
    }
}
