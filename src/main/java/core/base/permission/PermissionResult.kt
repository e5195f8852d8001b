package core.base.permission

/** The outcome of a permission flow; 11 means the device's location service is off. */
class PermissionResult(val resultCode: Int)
