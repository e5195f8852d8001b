package core.android.event

/** A request to start an editor or system screen: 11 location settings, 12 the landscape picker. */
class EditorLaunchRequest(val actionCode: Int)
