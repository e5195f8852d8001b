/*
 * Tints a progress bar with a colour resource, resolved through the bar's own context.
 */
package lib.android.ui.view.util;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

/** Tints views with a colour resource. */
public final class ViewTint {
    private ViewTint() {
    }

    public static void tintProgressBar(ProgressBar progressBar, int colorRes) {
        // One single-colour list serves both tints, so the spinner and the progress bar match.
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(progressBar.getContext(), colorRes));
        progressBar.setIndeterminateTintList(tint);
        progressBar.setProgressTintList(tint);
    }
}
