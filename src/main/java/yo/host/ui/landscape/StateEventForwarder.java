package yo.host.ui.landscape;

import kotlin.jvm.functions.Function1;

import app.core.permission.PermissionRequester;

/**
 * Passes each argument to requestPermission. The argument must be a
 * PermissionRequester.Request, or the cast throws.
 */
public final class StateEventForwarder implements Function1 {
    public final LandscapeOrganizerFragment fragment;

    public StateEventForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        fragment.requestPermission((PermissionRequester.Request) obj);
        return null;
    }
}
