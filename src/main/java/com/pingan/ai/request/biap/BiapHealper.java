/*
 * Appends each map entry to the URL as a key=value pair, with key and value URL-encoded as UTF-8
 * and pairs joined by '&'. It keeps no state.
 */
package com.pingan.ai.request.biap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class BiapHealper {

    /**
     * Appends params to url as a URL-encoded query string.
     */
    public static String generateAsEncodeRequestUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Picks '&' when the URL already has a query, so {a: "b c"} on "x?k=1" gives
        // "x?k=1&a=b+c&" before trimming.
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Drops the trailing '&'. The map is non-empty here, so at least one pair was appended.
        return builder.substring(0, builder.length() - 1);
    }
}
