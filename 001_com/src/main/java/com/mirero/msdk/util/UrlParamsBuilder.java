/*
 * Turns a map into an ampersand-joined query string, URL-encoding values but leaving keys as they
 * are.
 */
package com.mirero.msdk.util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UrlParamsBuilder {

    // Joins the entries as key=value pairs with URL-encoded values, separated by '&'
    public static StringBuffer buildQuery(HashMap data, String encoding) {
         StringBuffer buf = new StringBuffer();
        try {
            Set<Map.Entry> entries = data.entrySet();
            // Order follows HashMap iteration, which is unspecified. With UTF-8, {a="x y", b=1}
            // yields a=x+y&b=1 or b=1&a=x+y.
            for (Map.Entry entry : entries) {
                String key = (String) entry.getKey();
                // A null value becomes the text null.
                String value = String.valueOf(entry.getValue());
                value = URLEncoder.encode(value, encoding);

                buf.append(key).append("=").append(value.trim()).append("&");
            }
            // Drops the final '&'. The size check keeps an empty map from calling
            // deleteCharAt(-1).
            if (data.size()>0){
                buf.deleteCharAt(buf.length() - 1);
            }
        } catch (Exception ex) {
            // On a bad encoding name or a non-String key, the exception is logged and the partly
            // built buffer is returned.
            WDLogUtils.e(ex.getMessage(), ex);
        }
        return buf;
    }


}
