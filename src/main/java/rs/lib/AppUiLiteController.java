/*
 * Holds one shared instance for the UI side, whose getMainThread simply returns the library's main
 * thread from Threads.
 */
package rs.lib;

import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadController;

/** The app's UI side: its main thread. */
public final class AppUiLiteController {
    public static final AppUiLiteController instance = new AppUiLiteController();

    private AppUiLiteController() {
    }

    public ThreadController getMainThread() {
        return Threads.getMainThread();
    }
}
