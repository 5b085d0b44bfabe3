package com.brivovex.sdk.union.util;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParam {

    /** the map as JSON text, in the map's order */
    public static String map2JsonString(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /** the map as JSON text whose values are URL-encoded (the text stays JSON) */
    public static String map2JsonURLEncodeString(Map<String, ?> map) {
        // LinkedHashMap keeps the source map's iteration order for the JSON built below.
        Map<String, Object> encoded = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // String.valueOf turns a null value into the text "null". URLEncoder turns spaces
                // into '+', so "a b" becomes "a+b".
                encoded.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map2JsonString(encoded);
    }
}
