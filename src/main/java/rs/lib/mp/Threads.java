package rs.lib.mp;

import android.os.Looper;
import rs.lib.mp.thread.ThreadController;

/** The main thread's controller, which also serves the renderer in this build. */
public final class Threads {
    private static ThreadController main;

    private Threads() {
    }

    public static synchronized ThreadController getMainThread() {
        if (main == null) {
            main = new ThreadController(Looper.getMainLooper());
        }
        return main;
    }

    public static ThreadController getMainThreadController() {
        return getMainThread();
    }

    public static ThreadController getMainController() {
        return getMainThread();
    }
}
