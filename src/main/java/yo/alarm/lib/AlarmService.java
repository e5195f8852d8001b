package yo.alarm.lib;

/** The alarm service's settings: its model loader and debug flag. */
public final class AlarmService {
    public static boolean debug;
    public static ModelLoader modelLoader;

    private AlarmService() {
    }
}
