package yo.comments

import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import yo.comments.model.CommentData

/** The reply box under a comment, in a container of its parent screen; opening and closing are announced. */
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
        box.addView(EditText(box.context).apply { hint = title })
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
