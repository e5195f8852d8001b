package app.ui.model;

import app.core.permission.PermissionResultCallback;

/**
 * A runtime permission to ask for under a request code, with the message shown when the user
 * refused it, and the callback that gets the grant results.
 */
public class PermissionRequest {
    public final String[] permissions;
    public final String permission;
    public int requestCode;
    public String message;
    public boolean showRationale;
    public PermissionResultCallback callback;

    public PermissionRequest(String[] permissions) {
        this.permissions = permissions;
        this.permission = permissions.length > 0 ? permissions[0] : null;
    }

    public PermissionRequest copy() {
        PermissionRequest copy = new PermissionRequest(permissions);
        copy.requestCode = requestCode;
        copy.message = message;
        copy.showRationale = showRationale;
        copy.callback = callback;
        return copy;
    }
}
