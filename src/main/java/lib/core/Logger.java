/*
 * Writes the app's log lines to Android's log at info, warning or error priority. Every line also
 * goes out on one shared signal as a "log" DataEvent with the text "tag: message". Listeners get a
 * line even when silent mode keeps it out of Android's log.
 */
package lib.core;

import android.util.Log;

import java.util.Locale;

import lib.core.event.Signal;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;

/** The app's log: writes to Android's log and hands each line to {@link #getSignal()} as a DataEvent. */
public final class Logger {
    public static boolean silent;
    public static boolean compact;
    public static boolean verbose;
    public static int installVersionCode;
    private static final Signal<Event> signal = new Signal<>();

    private Logger() {
    }

    public static Signal<Event> getSignal() {
        return signal;
    }

    public static void info(String message) {
        write(Log.INFO, "app", message);
    }

    public static void infof(String tag, String format, Object[] args) {
        // Locale.US keeps numbers formatted the same on every device.
        write(Log.INFO, tag, String.format(Locale.US, format, args));
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void error(String message, Throwable throwable) {
        // The stack trace follows the message on its own lines.
        write(Log.ERROR, "app", message + "\n" + Log.getStackTraceString(throwable));
    }

    private static void write(int priority, String tag, String message) {
        // Silent mode drops only info lines; warnings and errors still reach Android's log.
        if (!silent || priority >= Log.WARN) {
            Log.println(priority, tag, message);
        }
        // Dispatched whatever the silent flag says.
        signal.dispatch(new DataEvent("log", tag + ": " + message));
    }
}
