package yo.host.ui.landscape;

import android.content.Intent;

import kotlin.jvm.functions.Function1;

/**
 * Passes each argument to onShareIntent. Any non-Intent argument makes the cast throw.
 */
public final class IntentForwarder implements Function1 {
    public final LandscapeOrganizerFragment fragment;

    public IntentForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        fragment.onShareIntent((Intent) obj);
        return null;
    }
}
