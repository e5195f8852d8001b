package app.lib.android;

import android.content.Context;

/** The Android environment the host runs in: its application context. */
public class AndroidEnvironment {
    public final Context context;

    public AndroidEnvironment(Context context) {
        this.context = context;
    }
}
