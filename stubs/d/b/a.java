/*
 * Stand-in for the library that the host hands its shared HTTP client at start (the code names
 * it only by an obfuscated name): keeps the client.
 */
package d.b;

import android.content.Context;

import okhttp3.OkHttpClient;

public final class a {
    public static OkHttpClient client;

    private a() {
    }

    public static void b(Context context, OkHttpClient client) {
        a.client = client;
    }
}
