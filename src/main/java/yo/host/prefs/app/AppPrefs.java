package yo.host.prefs.app;

import android.content.Context;
import android.content.SharedPreferences;

import lib.core.LibContext;

/**
 * The app's preferences on this device: the radar's free days left and the time of its first ad
 * unlock (0 for none yet), and whether the user has rated the app.
 */
public final class AppPrefs {
    /** The days that the radar unlocks without an ad. */
    private static final int RADAR_FREE_DAYS = 3;

    private AppPrefs() {
    }

    static SharedPreferences prefs() {
        return LibContext.getInstance().getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static long getRadarAdTime() {
        return prefs().getLong("radar_ad_time", 0L);
    }

    public static void setRadarAdTime(long time) {
        prefs().edit().putLong("radar_ad_time", time).apply();
    }

    public static int getRadarDaysLeft() {
        return prefs().getInt("radar_days_left", RADAR_FREE_DAYS);
    }

    public static void setRadarDaysLeft(int days) {
        prefs().edit().putInt("radar_days_left", days).apply();
    }

    public static boolean isRated() {
        return prefs().getBoolean("rated", false);
    }

    public static void markRated() {
        prefs().edit().putBoolean("rated", true).apply();
    }
}
