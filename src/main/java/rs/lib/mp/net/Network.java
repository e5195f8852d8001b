package rs.lib.mp.net;

import okhttp3.OkHttpClient;

/** The HTTP client the whole app shares; the host replaces it with its configured one at start. */
public final class Network {
    public static OkHttpClient client = new OkHttpClient();

    private Network() {
    }
}
