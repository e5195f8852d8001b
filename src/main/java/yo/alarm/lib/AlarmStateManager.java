package yo.alarm.lib;

/** The alarms' state: its model loader, debug flag and event tracker. */
public final class AlarmStateManager {
    public static ModelLoader modelLoader;
    public static boolean debug;
    public static EventTracker eventTracker;

    private AlarmStateManager() {
    }

    /** Receives the alarm's analytics events. */
    public interface EventTracker {
        void track(String tag, String action, String label);
    }
}
