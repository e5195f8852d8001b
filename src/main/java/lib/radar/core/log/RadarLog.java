package lib.radar.core.log;

import rs.lib.mp.Logger;

/** The radar's log: messages while enabled, debug messages only while debug is enabled too. */
public final class RadarLog {
    public static boolean isEnabled;
    public static boolean isDebugEnabled;

    private RadarLog() {
    }

    public static void log(String tag, String format, Object... args) {
        if (isEnabled) {
            Logger.i(tag, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void debug(String tag, String message) {
        if (isEnabled && isDebugEnabled) {
            Logger.debug(tag, message);
        }
    }
}
