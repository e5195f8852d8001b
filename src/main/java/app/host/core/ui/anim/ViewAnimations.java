package app.host.core.ui.anim;

import android.view.View;

/** Short view animations. */
public final class ViewAnimations {
    private ViewAnimations() {
    }

    /** Fades the view out, then hides it and restores its opacity. */
    public static void fadeOut(View view) {
        view.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        });
    }
}
