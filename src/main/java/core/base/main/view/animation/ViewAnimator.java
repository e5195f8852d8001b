/*
 * Fades a view from fully transparent to opaque over the set duration, through the view's property
 * animator.
 */
package core.base.main.view.animation;

import android.view.View;

/** Fades a view in. */
public class ViewAnimator {
    private final View view;
    private long duration;

    public ViewAnimator(View view) {
        this.view = view;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        // Resetting alpha makes every start fade from zero, even for a view that is already
        // showing.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).start();
    }
}
