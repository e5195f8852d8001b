/*
 * Connects RecyclerView's ItemTouchHelper to the location list. Each row is recognized by the
 * LocationListItem in its view's tag, and drags and swipes go out as adapter positions to the
 * listeners the owner sets.
 */
package yo.location.ui.mp.search.view

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Drags saved locations up and down and swipes them away; search results stay put. */
class ItemTouchCallback : ItemTouchHelper.Callback() {
    private var onMove: ((Int, Int) -> Unit)? = null
    private var onSwipe: ((Int) -> Unit)? = null

    fun setOnMoveListener(listener: (Int, Int) -> Unit) {
        onMove = listener
    }

    fun setOnSwipeListener(listener: (Int) -> Unit) {
        onSwipe = listener
    }

    override fun getMovementFlags(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder): Int {
        val saved = (holder.itemView.tag as? LocationListItem)?.isSaved == true
        // Saved rows can be dragged up and down and swiped either way; any other row, or one
        // without a LocationListItem tag, gets 0 and cannot be touched.
        return if (saved) makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END) else 0
    }

    override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        // A drop target that is not a saved row refuses the move, so a saved row is never dragged
        // in among search results.
        if ((to.itemView.tag as? LocationListItem)?.isSaved != true) return false
        onMove?.invoke(from.adapterPosition, to.adapterPosition)
        return true
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
        onSwipe?.invoke(holder.adapterPosition)
    }
}
