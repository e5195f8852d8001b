/*
 * Maps a flag to Android's long or short toast duration.
 */
package lib.android.ui.util;

import android.widget.Toast;

/** Toast helpers. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static int getDuration(boolean isLong) {
        return isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }
}
