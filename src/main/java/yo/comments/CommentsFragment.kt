package yo.comments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import java.util.function.IntConsumer
import yo.comments.model.CommentData
import yo.comments.model.CommentsViewModel
import yo.weather.ui.mp.stations.StationWeather

/** Loads a landscape's comments (scrolled to one of them) into an adapter of its parent screen. */
class CommentsFragment : Fragment() {
    private var onStatusChange: ((StationWeather) -> Unit)? = null
    private var adapter: CommentsAdapter? = null

    fun setOnStatusChange(callback: (StationWeather) -> Unit) {
        onStatusChange = callback
    }

    /** Loads the comments once; the parent attaches its adapter again on each bind of its header. */
    fun attachAdapter(adapter: CommentsAdapter) {
        if (this.adapter === adapter) return
        this.adapter = adapter
        val serverId = arguments?.getString("serverId") ?: return
        val model = ViewModelProviders.of(requireParentFragment()).get(CommentsViewModel::class.java)
        adapter.onReply = IntConsumer { model.reply(it) }
        model.getComments().onChange { list: List<CommentData>? -> list?.let { adapter.setComments(it) } }
        model.load(serverId) { onStatusChange?.invoke(StationWeather()) }
    }

    companion object {
        @JvmStatic
        fun newInstance(serverId: String?, commentHex: String?) = CommentsFragment().apply {
            arguments = Bundle().apply {
                putString("serverId", serverId)
                putString("commentHex", commentHex)
            }
        }
    }
}
