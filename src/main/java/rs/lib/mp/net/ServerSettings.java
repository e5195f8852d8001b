package rs.lib.mp.net;

import kotlinx.serialization.json.JsonObject;

/** The server settings from the remote config, kept for the code that talks to the servers. */
public final class ServerSettings {
    /** The base URL of the app's servers (scheme, host and port); runs and tests point it at this machine. */
    public static String baseUrl;
    private static JsonObject settings;

    private ServerSettings() {
    }

    public static void apply(JsonObject value) {
        settings = value;
    }
}
