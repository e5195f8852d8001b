/*
 * Zero-argument callback that calls onEditRequested on the category view holder given at
 * construction each time it is invoked, then returns null.
 */
package yo.host.ui.landscape;

import kotlin.jvm.functions.Function0;

public final class RefreshActionForwarder implements Function0 {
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
