package lib.android.ui.display;

import android.content.Context;

/** Converts density-independent pixels to the screen's pixels. */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
