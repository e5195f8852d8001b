package yo.host.ui.landscape;

import kotlin.c0.c.l_2;

/**
 * Passes each argument to onProgressVisibilityChanged after casting it to Boolean.
 */
public final class FlagForwarder implements l_2 {
    public final LandscapeOrganizerFragment fragment;

    public FlagForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        fragment.onProgressVisibilityChanged((Boolean) obj);
        return null;
    }
}
