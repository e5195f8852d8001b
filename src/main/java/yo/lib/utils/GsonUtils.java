package yo.lib.utils;

import com.google.gson.Gson;

/** Reads JSON into plain Java objects with Gson. */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
