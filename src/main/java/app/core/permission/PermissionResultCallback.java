package app.core.permission;

/** Gets the grant results of a permission request. */
public interface PermissionResultCallback {
    void onResult(int[] grantResults);
}
