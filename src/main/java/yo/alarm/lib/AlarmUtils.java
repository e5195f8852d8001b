package yo.alarm.lib;

/** Alarm helpers: the activity an alarm opens. */
public final class AlarmUtils {
    private static Class<?> mainActivityClass;

    private AlarmUtils() {
    }

    public static void setMainActivityClass(Class<?> cls) {
        mainActivityClass = cls;
    }
}
