package lib.core;

import android.app.ActivityManager;
import android.content.Context;

import rs.lib.mp.Platform;
import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadController;

/**
 * The process-wide context of the library code: the application context, the main thread and the
 * resources that failed to load. {@link #init} starts it afresh and reads whether the device is
 * restricted.
 */
public final class LibContext {
    public static String failedResources;
    private static LibContext instance;
    private final Context context;

    private LibContext(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new LibContext(context);
        failedResources = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        DeviceInfo.isRestricted = Platform.isRestrictedDevice = manager != null && manager.isLowRamDevice();
    }

    public static LibContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public ThreadController getMainThread() {
        return Threads.getMainThread();
    }

    /** The sound output of the app's screens (their clicks). */
    public final rs.lib.mp.sound.SoundManager soundManager = new rs.lib.mp.sound.SoundManager();
}
