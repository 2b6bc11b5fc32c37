/*
 * Provides random ids and turns a parsed JSONObject into plain Java maps and lists. toMap and
 * toValue call each other, so nesting of any depth is copied into new HashMap and ArrayList
 * objects.
 */
package com.obbetro.listener.tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MUtil {

    /**
     * A new random id (UUID) for an event, page view or user.
     */
    public static String getEventId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The object as nested maps and lists (JSON null becomes null).
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // For an existing key, get returns JSONObject.NULL rather than null, and toValue turns
            // that into null; for example {"a":[1,{"b":null}]} becomes a -> [1, {b=null}].
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans are returned unchanged.
        return value;
    }
}
