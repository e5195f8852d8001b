package yo.host.ui.landscape;

import android.view.View;

import app.landscape.category.LandscapeItem;

/**
 * Passes both arguments to onCoverBound. They must be a View followed by a LandscapeItem, or a
 * cast throws.
 */
public final class ViewPairForwarder implements kotlin.jvm.functions.Function2 {
    public final LandscapeOrganizerFragment fragment;

    public ViewPairForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object firstVal, Object oldVal) {
        fragment.onCoverViewReady((View) firstVal, (LandscapeItem) oldVal);
        return null;
    }
}
