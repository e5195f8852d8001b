package core.android.event

/** A request for permissions; the callback gets the grant results. */
class PermissionRequest(val requestCode: Int, val permissions: Array<String>, val callback: ((IntArray) -> Unit)?)
