package yo.host.ui.landscape;

import kotlin.jvm.functions.Function0;

/**
 * A zero-argument callback that always calls onToolbarLaidOut with the flag fixed at
 * construction.
 */
public final class BooleanActionForwarder implements Function0 {
    public final LandscapeOrganizerFragment fragment;
    public final boolean enabled;

    public BooleanActionForwarder(LandscapeOrganizerFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        fragment.onToolbarLaidOut(enabled);
        return null;
    }
}
