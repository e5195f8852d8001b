package yo.host.debug;

import android.content.Context;

/** Developer tools of debug builds. */
public final class DevTools {
    private DevTools() {
    }

    public static void init(Context context) {
    }
}
