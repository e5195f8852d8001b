package rs.lib.mp.json;

import kotlinx.serialization.json.JsonObject;

/** Turns a JSON object into its text, the form other JSON libraries read. */
public final class JsonConverter {
    private JsonConverter() {
    }

    public static String convert(JsonObject json) {
        return json.toString();
    }
}
