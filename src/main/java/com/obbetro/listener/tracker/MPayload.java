package com.obbetro.listener.tracker;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters of one tracker request. Values are strings; null values are left out.
 */
public class MPayload {

    private static final String TAG = MPayload.class.getSimpleName();

    private final HashMap<String, Object> payload = new HashMap<String, Object>();

    public void add(String key, String value) {
        if (value == null) {
            MLogger.v(TAG, "skipping null value for %s", key);
            return;
        }
        payload.put(key, value);
    }

    public void addMap(Map<String, Object> map) {
        if (map != null) {
            payload.putAll(map);
        }
    }

    /**
     * Adds the map as one JSON value: base64 encoded under keyEncoded, or plain under keyNotEncoded.
     */
    public void addMap(Map<String, Object> map, Boolean base64Encoded, String keyEncoded, String keyNotEncoded) {
        if (map == null) {
            return;
        }
        String json = new JSONObject(map).toString();
        if (base64Encoded) {
            add(keyEncoded, Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
        } else {
            add(keyNotEncoded, json);
        }
    }

    public Object get(String key) {
        return payload.get(key);
    }

    public Map<String, Object> getMap() {
        return payload;
    }

    @Override
    public String toString() {
        return new JSONObject(payload).toString();
    }
}
