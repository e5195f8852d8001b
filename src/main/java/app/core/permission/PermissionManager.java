/*
 * Keeps one callback per request code and the set of codes sent to the system that have no answer
 * yet. requestPermission marks a code pending. handleResult clears it and passes the grant results
 * to that code's callback.
 */
package app.core.permission;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

/** Asks a fragment's runtime permissions under request codes and hands each result to its code's callback. */
public final class PermissionManager {
    private final Fragment fragment;
    private final SparseArray<PermissionResultCallback> callbacks = new SparseArray<>();
    private final Set<Integer> pending = new HashSet<>();

    public PermissionManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public void addCallback(int requestCode, PermissionResultCallback callback) {
        // A second callback for the same code replaces the first.
        callbacks.put(requestCode, callback);
    }

    public boolean hasCallback(int requestCode) {
        return callbacks.get(requestCode) != null;
    }

    public boolean isRequestPending(int requestCode) {
        return pending.contains(requestCode);
    }

    public void requestPermission(int requestCode, String permission) {
        pending.add(requestCode);
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // The code stops being pending even when it has no callback; the permissions array is not
        // read.
        pending.remove(requestCode);
        PermissionResultCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(grantResults);
        }
    }

    public void dispose() {
        // After this, later results find no callback and are dropped.
        callbacks.clear();
        pending.clear();
    }
}
