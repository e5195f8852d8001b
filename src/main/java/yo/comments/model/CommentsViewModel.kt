package yo.comments.model

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.net.Network
import rs.lib.mp.net.ServerSettings

/**
 * The comments of a landscape from the comments server (GET /comments/<landscape>): their list, the
 * progress of a load or a post, whether the user is signed in, the user's name and reply requests,
 * and the user's posts (POST /comments/<landscape>).
 */
class CommentsViewModel : ViewModel() {
    private val progress = ObservableValue<Boolean>(false)
    private val comments = ObservableValue<List<CommentData>?>(null)
    private var onNameRequest: ((String) -> Unit)? = null
    private var onReplyClick: ((Int, CommentData) -> Unit)? = null
    private var serverId: String? = null
    /** The post that waits for the user's sign-in and name. */
    private var pendingPost: (() -> Unit)? = null
    var userName = ""
        private set
    /** A sign-in without a name yet asks for one; with a name, the waiting post goes. */
    private val nameObserver = Observer<Boolean> {
        if (it) if (userName.isEmpty()) onNameRequest?.invoke(userName) else sendPendingPost()
    }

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
        if (name.isEmpty()) onNameCancelled() else sendPendingPost()
    }

    /** The waiting post is dropped. */
    fun onNameCancelled() {
        pendingPost = null
    }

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

    /**
     * Posts the user's text to the landscape's comments, as a reply to the comment parentId when it
     * is given; an empty text is not sent. A user who is not signed in is signed in (signIn) and one
     * without a name is asked for it first. onPosted runs when the post went through, and the
     * comments reload; a failure leaves it at that.
     */
    fun post(text: String, parentId: String?, signIn: () -> Unit, onPosted: () -> Unit) {
        val id = serverId ?: return
        if (text.isBlank()) return
        pendingPost = {
            val body = JSONObject().put("author", userName).put("text", text).put("parentId", parentId)
            call(Request.Builder().url(ServerSettings.baseUrl + "/comments/" + id)
                .post(body.toString().toRequestBody("application/json".toMediaType())).build()) {
                if (it != null) {
                    onPosted()
                    load(id)
                }
            }
        }
        when {
            SignInViewModel.signedIn.value != true -> signIn()
            userName.isEmpty() -> onNameRequest?.invoke(userName)
            else -> sendPendingPost()
        }
    }

    private fun sendPendingPost() {
        val post = pendingPost
        pendingPost = null
        post?.invoke()
    }

    /** Loads the landscape's comments; a failure leaves the list empty and is returned to the callback. */
    fun load(serverId: String, onFailure: (() -> Unit)? = null) {
        this.serverId = serverId
        call(Request.Builder().url(ServerSettings.baseUrl + "/comments/" + serverId).build()) { body ->
            val list = try {
                body?.let { JSONArray(it) }?.let { a ->
                    (0 until a.length()).map { i -> a.getJSONObject(i) }
                        .map { o -> CommentData(o.getString("id"), CommentData.Author(o.getString("author")), o.getString("text")) }
                }
            } catch (e: Exception) {
                null
            }
            comments.value = list ?: emptyList()
            if (list == null) onFailure?.invoke()
        }
    }

    /** Runs the request on a worker thread while the progress shows; then hands on its answer's body, null on a failure. */
    private fun call(request: Request, then: (String?) -> Unit) {
        progress.value = true
        val main = Handler(Looper.getMainLooper())
        Thread {
            val body = try {
                Network.client.newCall(request).execute().use { if (it.isSuccessful) it.body!!.string() else null }
            } catch (e: Exception) {
                null
            }
            main.post {
                progress.value = false
                then(body)
            }
        }.start()
    }
}
