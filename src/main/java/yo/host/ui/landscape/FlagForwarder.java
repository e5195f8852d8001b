package yo.host.ui.landscape;

import kotlin.jvm.functions.Function1;

/**
 * Passes each argument to onShareProgress after casting it to Boolean.
 */
public final class FlagForwarder implements Function1 {
    public final LandscapeOrganizerFragment fragment;

    public FlagForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        fragment.onShareProgress((Boolean) obj);
        return null;
    }
}
