package yo.host.ui.landscape;

import kotlin.c0.c.l_2;

/**
 * Passes each argument to onErrorToast. Any non-String argument makes the cast throw.
 */
public final class TextForwarder implements l_2 {
    public final LandscapeOrganizerFragment fragment;

    public TextForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        fragment.onErrorToast((String) obj);
        return null;
    }
}
