package yo.host.config;

import java.io.IOException;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import lib.core.Logger;
import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.net.Network;
import rs.lib.mp.net.ServerSettings;

/**
 * The settings that the remote config server hands out, over the app's defaults. {@link #fetch}
 * asks the server (path /config/remote of the server base URL) and, on the main thread, keeps the
 * answer in the process cache and dispatches {@link #onChange}; a failed fetch keeps what there was.
 */
public class RemoteConfig {
    public static boolean logEnabled;
    private static JSONObject cache;
    public final Signal<Event> onChange = new Signal<>();
    private final JSONObject defaults;

    public RemoteConfig(JSONObject defaults) {
        this.defaults = defaults;
    }

    public static void clearCache() {
        cache = null;
    }

    public void fetch() {
        Request request = new Request.Builder().url(ServerSettings.baseUrl + "/config/remote").build();
        Network.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("RemoteConfig", "fetch failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    JSONObject values = new JSONObject(r.body().string());
                    Threads.getMainThread().post(() -> {
                        cache = values;
                        onChange.dispatch(new Event("change"));
                        return kotlin.Unit.INSTANCE;
                    });
                } catch (IOException | JSONException e) {
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    private Object value(String key) {
        return cache != null && cache.has(key) ? cache.opt(key) : defaults.opt(key);
    }

    public long getLong(String key) {
        Object value = value(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(value(key));
    }

    public String getString(String key) {
        Object value = value(key);
        return value == null ? null : value.toString();
    }

    /** The "server_settings" object, empty when there is none. */
    public JsonObject getServerSettings() {
        Object value = value("server_settings");
        return JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(value instanceof JSONObject ? value.toString() : "{}"));
    }

    /** The discount of the full version on sale now, in percent; 0 for no sale. */
    public long getDiscountPercent() {
        return getLong("discount_percent");
    }
}
