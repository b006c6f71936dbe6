/*
 * Formats with two decimals in the default locale, so 3.14159 gives "3.14".
 */
package com.mirero.msdk.util;

public final class NumberFormatter {

    public static String formatTwoDecimals(double value) {
        return String.format("%.2f", value);
    }
}
