package rs.lib.mp;

import rs.lib.mp.thread.ThreadController;

/** What kind of build and device the app runs on, and the thread that runs the library. */
public final class Platform {
    public static boolean isRestrictedBuild;
    public static boolean isRestrictedDevice;
    public static boolean isMobile = true;

    private Platform() {
    }

    public static ThreadController getThreadController() {
        return Threads.getMainThread();
    }
}
