package yo.host.ui.landscape;

import android.content.Intent;

import kotlin.c0.c.l_2;

/**
 * Passes each argument to onIntentLaunched. Any non-Intent argument makes the cast throw.
 */
public final class IntentForwarder implements l_2 {
    public final LandscapeOrganizerFragment fragment;

    public IntentForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        fragment.onIntentLaunched((Intent) obj);
        return null;
    }
}
