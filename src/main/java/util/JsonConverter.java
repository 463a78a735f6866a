/*
 * Converts org.json values into MessageBundle and List trees by recursing through value(). Objects
 * become bundles, arrays become lists, and JSONObject.NULL becomes null.
 * {"a":{"b":1},"c":[2,{"d":true}]} gives a bundle with a nested bundle under "a" and the list [2,
 * bundle] under "c". Numbers and booleans keep their boxed JSON types.
 */
package util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Turns JSON into bundles and lists. */
public final class JsonConverter {

    public static MessageBundle convert(JSONObject json) throws JSONException {
        MessageBundle bundle = new MessageBundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Keys come from the object's own iterator, so get finds every one of them.
            bundle.put(key, value(json.get(key)));
        }
        return bundle;
    }

    public static List<Object> convert(JSONArray json) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(value(json.get(i)));
        }
        return list;
    }

    private static Object value(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return convert((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return convert((JSONArray) value);
        }
        // A JSON null is stored as null, and getString then gives its default.
        return value == JSONObject.NULL ? null : value;
    }
}
