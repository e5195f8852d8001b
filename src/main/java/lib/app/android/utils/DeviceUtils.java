/*
 * Reads the screen size in pixels from the activity's display metrics, and opens a settings screen
 * through SystemSettings.
 */
package lib.app.android.utils;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

import lib.android.ui.system.SystemSettings;

/** The device's screen and settings. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The screen's size in pixels. */
    public static Point screenSize(Activity activity) {
        // Metrics come from the activity's resources.
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        return new Point(m.widthPixels, m.heightPixels);
    }

    public static void openLocationSettings(Activity activity) {
        SystemSettings.openSettings(activity);
    }
}
