package yo.host.ui.landscape;

import android.view.View;

import app.landscape.category.LandscapeItem;

/**
 * Passes both arguments to onCoverViewReady. They must be a View followed by a LandscapeItem, or a
 * cast throws.
 */
public final class ViewPairForwarder implements kotlin.jvm.functions.Function2 {
    public final LandscapeOrganizerFragment fragment;

    public ViewPairForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object view, Object item) {
        fragment.onCoverViewReady((View) view, (LandscapeItem) item);
        return null;
    }
}
