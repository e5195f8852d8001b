package yo.lib.model.server;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/** The location server's client: the app context and where its client id comes from. */
public final class LocationServer {
    private static Context context;
    private static Function0<String> clientId;

    private LocationServer() {
    }

    public static void init(Context context, Function0<String> clientId) {
        LocationServer.context = context;
        LocationServer.clientId = clientId;
    }
}
