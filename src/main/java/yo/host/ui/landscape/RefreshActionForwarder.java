package yo.host.ui.landscape;

import kotlin.c0.c.a;

/**
 * Every invocation calls onEditRequested on the same holder and returns null.
 */
public final class RefreshActionForwarder implements a<Object> {
    public final LandscapeOrganizerFragment.CategoryViewHolder stateHolder;

    public RefreshActionForwarder(LandscapeOrganizerFragment.CategoryViewHolder stateHolder) {
        this.stateHolder = stateHolder;
    }

    @Override
    public final Object invoke() {
        stateHolder.onEditRequested();
        return null;
    }
}
