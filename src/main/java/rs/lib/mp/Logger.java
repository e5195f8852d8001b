/*
 * Routes the library's log calls to Android's Log at info, debug, warn or error level, and many
 * methods are aliases that forward to one of these. Messages pass through String.valueOf, so a
 * null message logs as the text null instead of failing.
 */
package rs.lib.mp;

import android.util.Log;
import java.io.PrintWriter;
import java.io.StringWriter;

/** The library's log, written to Android's log under the given tag ("rs" when none is given). */
public final class Logger {
    private static final String TAG = "rs";

    private Logger() {
    }

    public static void i(String tag, String message) {
        log(tag, message);
    }

    public static void info(String message) {
        log(TAG, message);
    }

    public static void info(String tag, String message) {
        log(tag, message);
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        // Every info-level call ends here, whichever alias was used.
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void warn(String message) {
        // Warnings always use the default tag, and the two-argument warn folds its tag into the
        // message text instead.
        Log.w(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        warn(message);
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /** The throwable and its whole stack trace. */
    public static String formatThrowable(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the throwable's own line, every frame and any causes into the
        // writer.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The stack trace, all of it when {@code full}, else the throwable and its top frame. */
    public static String formatStackTrace(Throwable throwable, boolean full) {
        if (full) {
            return formatThrowable(throwable);
        }
        StackTraceElement[] trace = throwable.getStackTrace();
        // The short form is, for example, "java.io.IOException: x" plus one "at" line for the top
        // frame, or the throwable alone when its trace is empty.
        return throwable + (trace.length > 0 ? "\n\tat " + trace[0] : "");
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void logf(String tag, String format, Object... args) {
        // String.format throws if the format doesn't match the arguments, and then nothing is
        // logged.
        log(tag, String.format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        logf(tag, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        debug(tag, String.format(format, args));
    }

    public static void warn(String tag, String message) {
        warn(tag + ": " + message);
    }

    public static void error(Throwable throwable) {
        error(formatThrowable(throwable));
    }
}
