package yo.alarm.lib;

/** Turns the alarm clock on. */
public final class AlarmConfig {
    public static boolean enabled;

    private AlarmConfig() {
    }
}
