/*
 * Stand-in for the sign-in service that the comments use: a sign-in succeeds at once on this device
 * and is kept until sign-out.
 */
package yo.comments.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SignInViewModel : ViewModel() {
    private var onLoading: ((Boolean) -> Unit)? = null

    fun setOnLoading(callback: (Boolean) -> Unit) {
        onLoading = callback
    }

    fun signIn() {
        onLoading?.invoke(true)
        signedIn.value = true
        onLoading?.invoke(false)
    }

    fun release() {
        onLoading = null
    }

    companion object {
        /** Whether the user is signed in, for every screen. */
        @JvmField
        val signedIn = MutableLiveData(false)
    }
}
