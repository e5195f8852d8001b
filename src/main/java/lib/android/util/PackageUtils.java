/*
 * Answers two questions through the context: whether some installed activity can handle an intent,
 * and whether the app holds a permission.
 */
package lib.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** What the device's apps and the app's permissions allow. */
public final class PackageUtils {
    private PackageUtils() {
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // Queries with no flags; an empty match list means no app can take the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
