/*
 * Wraps org.json calls so that their checked JSONException comes out as an unchecked
 * IllegalArgumentException, with the original as its cause.
 */
package lib.core.json;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers over org.json objects. */
public final class JsonUtil {
    private JsonUtil() {
    }

    /** The object that the text holds. */
    public static JSONObject toJsonObject(String text) {
        try {
            // Text that isn't a well-formed JSON object fails here.
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void remove(JSONObject json, String key) {
        json.remove(key);
    }

    public static void put(JSONObject json, String key, JSONObject value) {
        try {
            // A null key makes put throw; it surfaces as IllegalArgumentException.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
