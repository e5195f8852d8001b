package rs.lib.mp.json;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Reads and writes values of JSON objects by key. A missing key, a missing object or a value of
 * another kind reads as the default (or null).
 */
public final class JsonUtil {
    /** The instance, for callers that reach it as a Kotlin object or companion. */
    public static final JsonUtil INSTANCE = new JsonUtil();
    public static final JsonUtil Companion = INSTANCE;

    private JsonUtil() {
    }

    public static JsonElement getElement(JsonObject json, String key) {
        return json == null ? null : json.get(key);
    }

    public static JsonObject getJsonObject(JsonObject json, String key) {
        JsonElement element = getElement(json, key);
        return element instanceof JsonObject ? (JsonObject) element : null;
    }

    private static JsonPrimitive getPrimitive(JsonObject json, String key) {
        JsonElement element = getElement(json, key);
        return element instanceof JsonPrimitive ? (JsonPrimitive) element : null;
    }

    public static String getString(JsonObject json, String key) {
        JsonPrimitive value = getPrimitive(json, key);
        return value == null ? null : JsonElementKt.getContentOrNull(value);
    }

    public static boolean getBoolean(JsonObject json, String key, boolean defaultValue) {
        JsonPrimitive value = getPrimitive(json, key);
        Boolean result = value == null ? null : JsonElementKt.getBooleanOrNull(value);
        return result == null ? defaultValue : result;
    }

    public static long getLong(JsonObject json, String key, long defaultValue) {
        JsonPrimitive value = getPrimitive(json, key);
        Long result = value == null ? null : JsonElementKt.getLongOrNull(value);
        return result == null ? defaultValue : result;
    }

    public static Float getFloat(JsonObject json, String key) {
        JsonPrimitive value = getPrimitive(json, key);
        return value == null ? null : JsonElementKt.getFloatOrNull(value);
    }

    public static Double getDouble(JsonObject json, String key) {
        JsonPrimitive value = getPrimitive(json, key);
        return value == null ? null : JsonElementKt.getDoubleOrNull(value);
    }

    public static void putLong(Map<String, JsonElement> map, String key, long value) {
        map.put(key, JsonElementKt.JsonPrimitive(value));
    }

    /** Stores the value, or removes the key when the value is the default. */
    public static void putBoolean(Map<String, JsonElement> map, String key, boolean value, boolean defaultValue) {
        if (value == defaultValue) {
            map.remove(key);
        } else {
            map.put(key, JsonElementKt.JsonPrimitive(value));
        }
    }

    /** A changeable copy of the object's entries; empty for null. */
    public Map<String, JsonElement> toMutableMap(JsonObject json) {
        return json == null ? new LinkedHashMap<>() : new LinkedHashMap<>(json);
    }
}
