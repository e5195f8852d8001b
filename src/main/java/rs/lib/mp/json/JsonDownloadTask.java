package rs.lib.mp.json;

import android.os.Handler;
import java.io.IOException;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import rs.lib.mp.RsError;
import rs.lib.mp.Threads;
import rs.lib.mp.net.Network;
import rs.lib.mp.task.Task;

/**
 * Downloads a JSON document with the shared HTTP client and finishes on the starting thread with
 * {@link #getJson} set, or with an error for a network failure, an HTTP error status or text that
 * is not JSON. {@link #manual} marks a load the user asked for.
 */
public class JsonDownloadTask extends Task {
    public final String url;
    public boolean manual;
    private JsonElement json;
    private Call call;

    public JsonDownloadTask(String url) {
        this.url = url;
    }

    public JsonElement getJson() {
        return json;
    }

    @Override
    protected void doStart() {
        Handler home = Threads.currentThreadHandler();
        call = Network.client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                home.post(() -> errorFinish(new RsError("network", String.valueOf(e.getMessage()))));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JsonElement result = null;
                String failure = null;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        failure = "HTTP " + r.code();
                    } else {
                        result = Json.Default.parseToJsonElement(r.body().string());
                    }
                } catch (IOException | RuntimeException e) {
                    failure = String.valueOf(e.getMessage());
                }
                JsonElement parsed = result;
                String error = failure;
                home.post(() -> {
                    if (error != null) {
                        errorFinish(new RsError("error", error));
                    } else {
                        json = parsed;
                        done();
                    }
                });
            }
        });
    }

    @Override
    protected void doCancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
