package core.android.permission

import androidx.fragment.app.Fragment

/** Asks for permissions through a fragment and hands each request's grant results to its callback. */
class PermissionHelper(private val fragment: Fragment) {
    private val callbacks = HashMap<Int, (IntArray) -> Unit>()

    fun requestPermissions(requestCode: Int, permissions: Array<String>, callback: (IntArray) -> Unit) {
        callbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, requestCode)
    }

    fun handlesRequestCode(requestCode: Int): Boolean = callbacks.containsKey(requestCode)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        callbacks.remove(requestCode)?.invoke(grantResults)
    }
}
