package app.core.permission;

import androidx.fragment.app.Fragment;

import app.core.host.ui.ActivityResultHandler;
import lib.android.ui.util.PermissionUtils;
import lib.android.util.PackageUtils;
import rs.lib.mp.event.Signal;

/**
 * Gets a permission that the user refused for good: sends the user to the app's settings under the
 * handler's request code and reports whether the permission is held on return.
 */
public final class PermissionRequester {
    public final Signal<Result> results = new Signal<>();
    private final Fragment fragment;
    private final ActivityResultHandler handler;
    private Request request;

    public PermissionRequester(Fragment fragment, ActivityResultHandler handler) {
        this.fragment = fragment;
        this.handler = handler;
        handler.onResult = this::report;
    }

    public void request(Request request) {
        this.request = request;
        if (PackageUtils.hasPermission(fragment.requireContext(), request.permission)) {
            report();
            return;
        }
        fragment.startActivityForResult(PermissionUtils.createAppSettingsIntent(fragment.requireActivity()), handler.requestCode);
    }

    private void report() {
        results.dispatch(PackageUtils.hasPermission(fragment.requireContext(), request.permission) ? Result.OK : Result.DENIED);
    }

    /** A permission to get. */
    public static final class Request {
        public final String permission;

        public Request(String permission) {
            this.permission = permission;
        }
    }

    /** Whether the permission is held. */
    public enum Result {
        OK, DENIED
    }
}
