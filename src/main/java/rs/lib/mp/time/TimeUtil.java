package rs.lib.mp.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's clock and time arithmetic. The clock is the system clock plus a time shift (a debug
 * option). Local times are GMT milliseconds shifted by the location's time zone, given in hours,
 * so they are read and formatted as UTC.
 */
public final class TimeUtil {
    public static final long DAY_MS = 86400000L;
    private static final long HOUR_MS = 3600000L;
    private static long timeShift;

    private TimeUtil() {
    }

    public static void setTimeShift(long shiftMs) {
        timeShift = shiftMs;
    }

    public static long now() {
        return System.currentTimeMillis() + timeShift;
    }

    public static long currentTimeMillis() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }

    /** Whole days from {@code from} to {@code to}. */
    public static long getDaysBetween(long from, long to) {
        return (to - from) / DAY_MS;
    }

    public static long toLocalTime(long gmt, float timeZone) {
        return gmt + (long) (timeZone * HOUR_MS);
    }

    public static long localToGmt(long local, float timeZone) {
        return local - (long) (timeZone * HOUR_MS);
    }

    public static long getLocalNow(float timeZone) {
        return toLocalTime(now(), timeZone);
    }

    /** The local midnight that starts the day of {@code local}. */
    public static long trimToDate(long local) {
        return local - Math.floorMod(local, DAY_MS);
    }

    /** ISO week day of a local time: 1 is Monday, 7 is Sunday. */
    public static int getWeekDay(long local) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.setTimeInMillis(local);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    public static String formatDateTime(long local) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(local));
    }
}
