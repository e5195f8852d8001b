package lib.android.intent.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import lib.android.util.PackageUtils;
import lib.core.LibContext;

/** What the device's apps can open, and opening web addresses. */
public final class IntentUtil {
    private IntentUtil() {
    }

    /** Some activity of the device answers the intent. */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return PackageUtils.isIntentAvailable(context, intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the address in the device's browser, as a new task of the app's context. */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LibContext.getInstance().getContext().startActivity(intent);
    }
}
