package yo.host.ui.landscape;

import kotlin.jvm.functions.Function1;

/**
 * Passes each argument to onShareError. Any non-String argument makes the cast throw.
 */
public final class TextForwarder implements Function1 {
    public final LandscapeOrganizerFragment fragment;

    public TextForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        fragment.onShareError((String) obj);
        return null;
    }
}
