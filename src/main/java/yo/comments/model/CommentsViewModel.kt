package yo.comments.model

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import okhttp3.Request
import org.json.JSONArray
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.net.Network
import rs.lib.mp.net.ServerSettings

/**
 * The comments of a landscape from the comments server (GET /comments/<landscape>): their list, the
 * progress of a load, whether the user is signed in, and the user's name and reply requests.
 */
class CommentsViewModel : ViewModel() {
    private val progress = ObservableValue<Boolean>(false)
    private val comments = ObservableValue<List<CommentData>?>(null)
    private var onNameRequest: ((String) -> Unit)? = null
    private var onReplyClick: ((Int, CommentData) -> Unit)? = null
    private var serverId: String? = null
    var userName = ""
        private set
    /** A sign-in without a name yet asks for one. */
    private val nameObserver = Observer<Boolean> { if (it && userName.isEmpty()) onNameRequest?.invoke(userName) }

    init {
        SignInViewModel.signedIn.observeForever(nameObserver)
    }

    override fun onCleared() = SignInViewModel.signedIn.removeObserver(nameObserver)

    fun getSignedIn(): LiveData<Boolean> = SignInViewModel.signedIn

    fun getProgress() = progress

    fun getComments() = comments

    fun setOnNameRequest(callback: (String) -> Unit) {
        onNameRequest = callback
    }

    fun onNameEntered(name: String) {
        userName = name
    }

    fun onNameCancelled() {}

    fun setOnReplyClick(callback: (Int, CommentData) -> Unit) {
        onReplyClick = callback
    }

    fun reply(index: Int) {
        comments.value?.getOrNull(index)?.let { onReplyClick?.invoke(index, it) }
    }

    fun signOut() {
        SignInViewModel.signedIn.value = false
    }

    fun retry() = serverId?.let { load(it) }

    /** Loads the landscape's comments; a failure leaves the list empty and is returned to the callback. */
    fun load(serverId: String, onFailure: (() -> Unit)? = null) {
        this.serverId = serverId
        progress.value = true
        val main = Handler(Looper.getMainLooper())
        Thread {
            val list = try {
                Network.client.newCall(Request.Builder().url(ServerSettings.baseUrl + "/comments/" + serverId).build()).execute().use {
                    if (!it.isSuccessful) null else JSONArray(it.body!!.string()).let { a ->
                        (0 until a.length()).map { i -> a.getJSONObject(i) }
                            .map { o -> CommentData(o.getString("id"), CommentData.Author(o.getString("author")), o.getString("text")) }
                    }
                }
            } catch (e: Exception) {
                null
            }
            main.post {
                progress.value = false
                comments.value = list ?: emptyList()
                if (list == null) onFailure?.invoke()
            }
        }.start()
    }
}
