package lib.android;

import android.content.Context;
import android.content.res.Configuration;

import lib.core.LibContext;

/** The kind of device, from the app's configuration when the class loads: a TV, a tablet or a phone, and a large screen. */
public final class DeviceInfo {
    public static boolean isTv;
    public static boolean isTablet;
    public static boolean isPhone;
    /** A large screen or larger (about 7 inches and up). */
    public static boolean isLargeScreen;

    static {
        LibContext lib = LibContext.getInstance();
        Context context = lib == null ? null : lib.getContext();
        if (context != null) {
            Configuration c = context.getResources().getConfiguration();
            isTv = (c.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
            isTablet = !isTv && c.smallestScreenWidthDp >= 600;
            isLargeScreen = (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        isPhone = !isTv && !isTablet;
    }

    private DeviceInfo() {
    }
}
