package lib.android;

import android.content.Context;
import android.content.res.Configuration;

import lib.core.LibContext;

/** The kind of device, from the app's configuration when the class loads: a TV, a tablet or a phone. */
public final class DeviceInfo {
    public static boolean isTv;
    public static boolean isTablet;
    public static boolean isPhone;

    static {
        LibContext lib = LibContext.getInstance();
        Context context = lib == null ? null : lib.getContext();
        if (context != null) {
            Configuration c = context.getResources().getConfiguration();
            isTv = (c.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
            isTablet = !isTv && c.smallestScreenWidthDp >= 600;
        }
        isPhone = !isTv && !isTablet;
    }

    private DeviceInfo() {
    }
}
