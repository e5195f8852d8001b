package lib.android.ui;

import android.widget.PopupWindow;

/** Popup window settings. */
public final class PopupWindowUtil {
    private PopupWindowUtil() {
    }

    /** The shadow depth of the window, in pixels. */
    public static void setElevation(PopupWindow window, float elevation) {
        window.setElevation(elevation);
    }
}
