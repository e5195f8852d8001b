package rs.lib.mp.thread;

import android.os.Looper;

/** Throws when code runs on the wrong thread. */
public final class ThreadCheck {
    private ThreadCheck() {
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not the main thread: " + Thread.currentThread().getName());
        }
    }

    public static void assertBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Main thread, a background thread expected");
        }
    }

    /** The guard of main-thread-only code (the renderer's thread is the main one here). */
    public static void check() {
        assertMainThread();
    }
}
