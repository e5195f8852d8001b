package yo.comments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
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

    fun attachAdapter(adapter: CommentsAdapter) {
        this.adapter = adapter
        val serverId = arguments?.getString("serverId") ?: return
        val model = ViewModelProviders.of(requireParentFragment()).get(CommentsViewModel::class.java)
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
