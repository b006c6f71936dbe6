/*
 * Wraps URL encoding and decoding, Android Base64 and HTML conversion in static helpers. The URL
 * helpers return the input unchanged when the charset name is unsupported. The Base64 helpers use
 * NO_WRAP, so no line breaks are added. The exception is base64UrlEncode, which uses URL_SAFE
 * alone, so it keeps padding and Android adds line breaks, including a trailing newline.
 * escapeHtml uses Html.escapeHtml on API 16 and later and its own loop below that.
 */
package com.bradalin.pack;

import android.os.Build;
import android.text.Html;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class EncodeUtils {
    private EncodeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String urlDecode(String src, String charSet) {
        try {
            // Decoding turns '+' into a space and %XX into bytes; a malformed % sequence throws
            // IllegalArgumentException, which is not caught here.
            return URLDecoder.decode(src, charSet);
        } catch (UnsupportedEncodingException ignore) {
            return src;
        }
    }

    public static String urlDecodeUtf8(String src) {
        return urlDecode(src, "UTF-8");
    }

    public static String urlEncode(String src, String charSet) {
        try {
            // Encoding is form style: spaces become '+', so "a b" gives "a+b", and '/' becomes
            // %2F.
            return URLEncoder.encode(src, charSet);
        } catch (UnsupportedEncodingException ignore) {
            return src;
        }
    }

    public static String urlEncodeUtf8(String src) {
        return urlEncode(src, "UTF-8");
    }
    public static byte[] base64Encode(String src) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return base64EncodeBytes(src.getBytes());
    }

    public static byte[] base64EncodeBytes(byte[] src) {
        return Base64.encode(src, Base64.NO_WRAP);
    }

    public static String base64EncodeToString(byte[] src) {
        return Base64.encodeToString(src, Base64.NO_WRAP);
    }

    public static byte[] base64UrlEncode(String src) {
        return Base64.encode(src.getBytes(), Base64.URL_SAFE);
    }

    public static byte[] base64Decode(String src) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(src, Base64.NO_WRAP);
    }

    public static byte[] base64DecodeBytes(byte[] src) {
        return Base64.decode(src, Base64.NO_WRAP);
    }

    public static CharSequence fromHtml(String src) {
        // On API 24 and later the one-argument form is deprecated, and FROM_HTML_MODE_LEGACY gives
        // the same result as it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(src, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(src);
        }
    }

    public static String escapeHtml(CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return Html.escapeHtml(text);
        } else {
            // Hand-written fallback for API levels below 16, where Html.escapeHtml does not exist.
            StringBuilder out = new StringBuilder();
            for (int i = 0, len = text.length(); i < len; i++) {
                char c = text.charAt(i);

                switch (c) {
                    case '<':
                        out.append("&lt;");
                        break;
                    case '>':
                        out.append("&gt;");
                        break;
                    case '&':
                        out.append("&amp;");
                        break;
                    case ' ':
                        // In a run of spaces, all but the last become &nbsp;, so three spaces give
                        // "&nbsp;&nbsp; ".
                        while (i + 1 < len && text.charAt(i + 1) == ' ') {
                            out.append("&nbsp;");
                            i++;
                        }
                        out.append(' ');
                        break;
                    default:
                        // A surrogate pair becomes one reference: 0xD83D 0xDE00 gives 0x1F600,
                        // written as "&#128512;". A lone or unpaired surrogate produces no output.
                        if (c >= 0xD800 && c <= 0xDFFF) {
                            if (c < 0xDC00 && i + 1 < len) {
                                char d = text.charAt(i + 1);
                                if (d >= 0xDC00 && d <= 0xDFFF) {
                                    i++;
                                    // Operator precedence groups this as 0x10000 | ((c - 0xD800)
                                    // << 10) | (d - 0xDC00), because - binds tighter than <<, and
                                    // << binds tighter than |.
                                    int codepoint = 0x010000 | (int) c - 0xD800 << 10 | (int) d - 0xDC00;
                                    out.append("&#").append(codepoint).append(";");
                                }
                            }
                        } else if (c > 0x7E || c < ' ') {
                            out.append("&#").append((int) c).append(";");
                        } else {
                            out.append(c);
                        }
                }
            }
            return out.toString();
        }
    }

}
