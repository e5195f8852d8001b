package yo.lib.permission;

/** Gets the grant results of a permission request (empty or null when the request was interrupted). */
public interface PermissionResultCallback {
    void onResult(int[] results);
}
