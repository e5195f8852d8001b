/*
 * Reads device and package facts from Android: whether the screen is interactive, the app's
 * version code, and a guess from build strings that the code runs on an emulator.
 */
package lib.core.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

/** Device and package facts read from Android. */
public final class AndroidUtil {
    private AndroidUtil() {
    }

    public static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off.
        return power != null && power.isInteractive();
    }

    /** The app's version code, or -1 when it can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return -1;
        }
    }

    public static boolean isEmulator() {
        // Matches only these build strings, so an emulator with other values reads as a device.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") || Build.MODEL.contains("Emulator");
    }
}
