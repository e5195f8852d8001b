package yo.host.ui.landscape.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/** Sizes that follow the screen: a thumbnail is a bit under a third of the shorter side. */
public final class ScreenMetrics {
    public static final ScreenMetrics instance = new ScreenMetrics();

    private ScreenMetrics() {
    }

    public int getThumbnailSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(Math.min(metrics.widthPixels, metrics.heightPixels) / 3.4f);
    }
}
