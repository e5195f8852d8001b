package yo.alarm.lib.provider;

/** The alarms' content provider settings: its authority. */
public final class AlarmProvider {
    private static String authority;

    private AlarmProvider() {
    }

    public static void setAuthority(String value) {
        authority = value;
    }
}
