/*
 * Collects query parameters in insertion order and joins them into a URL-encoded query string. put
 * drops null keys or values, and putting an existing key replaces its value but keeps its first
 * position.
 */
package com.bradanor.velocityweather.Core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a request, kept in the order they were put. toString gives the encoded
 * query without a leading "?", e.g. "lat=34.1&lon=-117.6".
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Returns this so that calls can be chained.
     */
    public RequestParams put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Keys and values are form-encoded, so a space becomes "+" and "&" becomes "%26".
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
