package app.host.permission;

/** Gets the grant results of a permission request under its other name. */
public interface PermissionResultCallback extends app.core.permission.PermissionResultCallback {
    void onPermissionResult(int[] grantResults);

    @Override
    default void onResult(int[] grantResults) {
        onPermissionResult(grantResults);
    }
}
