package util;

import com.pushpole.sdk.util.InvalidJsonException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** A string-keyed map of strings, numbers, booleans, nested bundles and lists. */
public class MessageBundle extends HashMap<String, Object> {

    public static MessageBundle parse(String json) {
        try {
            return JsonConverter.convert(new JSONObject(json));
        } catch (JSONException | NullPointerException ex) {
            throw new InvalidJsonException(ex);
        }
    }

    public String getString(String key, String def) {
        Object value = get(key);
        // A value of any type comes back as text, e.g. the number 5 gives "5".
        return value == null ? def : String.valueOf(value);
    }

    /** Numbers and numeric strings; anything else gives def. */
    public int getInt(String key, int def) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // A value that is not a string fails the cast, and a missing or non-numeric one fails
            // the parse; all of these give def. A decimal is cut by intValue, e.g. 2.9 gives 2.
            return Integer.parseInt((String) value);
        } catch (RuntimeException ex) {
            return def;
        }
    }

    /** Booleans and "true"/"false" strings; anything else gives def. */
    public boolean getBoolean(String key, boolean def) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any other value keeps def, e.g. "seven" with def true gives true.
        return "true".equals(value) || (!"false".equals(value) && def);
    }

    public MessageBundle getBundle(String key) {
        return getBundle(null, key);
    }

    /** The bundle under key, or def where there is none. */
    public MessageBundle getBundle(MessageBundle def, String key) {
        Object value = get(key);
        // A map that is not a MessageBundle, or a value of any other type, gives def.
        return value instanceof MessageBundle ? (MessageBundle) value : def;
    }

    public JSONObject toJson() {
        // Nested bundles and lists come out as JSON objects and arrays.
        return new JSONObject(this);
    }
}
