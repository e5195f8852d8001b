package yo.comments

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import yo.app.R
import yo.comments.model.CommentData

/**
 * The reply box under a comment, in a container of its parent screen; opening and closing are
 * announced. Send posts the reply and closes the box.
 */
class ReplyFragment : Fragment() {
    private var container: ViewGroup? = null
    private var onVisibilityChange: ((Boolean) -> Unit)? = null
    private var open = false

    fun setContainer(container: ViewGroup) {
        this.container = container
    }

    fun setOnVisibilityChange(callback: (Boolean) -> Unit) {
        onVisibilityChange = callback
    }

    fun openReply(index: Int, comment: CommentData, title: String) {
        val box = container ?: return
        box.removeAllViews()
        addCommentBox(box, title, R.id.reply_text, R.id.reply_send, comment.id) { close() }
        open = true
        onVisibilityChange?.invoke(true)
    }

    fun isOpen() = open

    fun close() {
        container?.removeAllViews()
        open = false
        onVisibilityChange?.invoke(false)
    }
}
