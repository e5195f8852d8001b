package lib.android.ui.view.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Small view helpers. */
public final class ViewUtil {
    private ViewUtil() {
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The inflater of the parent's context. */
    public static LayoutInflater inflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }
}
