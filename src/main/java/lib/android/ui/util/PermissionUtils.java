package lib.android.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/** The app's permissions as the user decided them. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** Opens the app's page of the system settings. */
    public static Intent createAppSettingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }

    /** Refused for good: not held, and the system shows no more rationale for it. */
    public static boolean isPermissionDenied(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(permission);
    }
}
