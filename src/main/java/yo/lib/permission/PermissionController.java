package yo.lib.permission;

import android.app.Activity;
import android.util.SparseArray;

import app.core.permission.PermissionResultCallback;

import androidx.core.app.ActivityCompat;

/**
 * An activity's runtime permission requests: asks Android under a request code and hands the
 * activity's result for that code to the request's callback, once.
 */
public class PermissionController {
    private final Activity activity;
    private final SparseArray<PermissionResultCallback> callbacks = new SparseArray<>();

    public PermissionController(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(int requestCode, String[] permissions, PermissionResultCallback callback) {
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** The activity's onRequestPermissionsResult; true when a request of this controller took it. */
    public boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionResultCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callbacks.remove(requestCode);
        callback.onResult(grantResults);
        return true;
    }
}
