package yo.host.ui.landscape;

import kotlin.c0.c.l_2;

import app.core.permission.PermissionResult;

/**
 * Passes each argument to onPermissionRequestResult. The argument must be a
 * PermissionResult.Entry, or the cast throws.
 */
public final class StateEventForwarder implements l_2 {
    public final LandscapeOrganizerFragment fragment;

    public StateEventForwarder(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        fragment.onPermissionRequestResult((PermissionResult.Entry) obj);
        return null;
    }
}
