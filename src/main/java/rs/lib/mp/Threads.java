package rs.lib.mp;

import android.os.Handler;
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

    /** A handler on the calling thread's looper, or on the main looper where the thread has none. */
    public static Handler currentThreadHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static ThreadController getMainThreadController() {
        return getMainThread();
    }

    public static ThreadController getMainController() {
        return getMainThread();
    }
}
