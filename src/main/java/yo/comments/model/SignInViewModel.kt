package yo.comments.model

import androidx.lifecycle.ViewModel

/**
 * Signs the user in to comment. The sign-in service is not part of the app: signing in succeeds at
 * once on this device.
 */
class SignInViewModel : ViewModel() {
    private var onLoading: ((Boolean) -> Unit)? = null

    fun setOnLoading(callback: (Boolean) -> Unit) {
        onLoading = callback
    }

    fun signIn() {
        onLoading?.invoke(true)
        signedIn = true
        onLoading?.invoke(false)
    }

    fun release() {
        onLoading = null
    }

    companion object {
        @JvmStatic
        var signedIn = false
    }
}
