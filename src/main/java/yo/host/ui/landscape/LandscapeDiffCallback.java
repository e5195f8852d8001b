/*
 * Compares two snapshots of a category, each a ready flag plus a list of landscape items, so
 * RecyclerView's DiffUtil can work out what changed between them. List sizes come straight from
 * the two item lists, and the positions DiffUtil passes in index those lists directly.
 */
package yo.host.ui.landscape;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;

public final class LandscapeDiffCallback extends DiffUtil.Callback {
    private final CategoryViewItem oldState;

    private final CategoryViewItem newState;

    /**
     * The first argument is the old snapshot and the second the new one; swapping them reverses
     * every reported change.
     */
    public LandscapeDiffCallback(CategoryViewItem state1, CategoryViewItem state2) {
        this.oldState = state1;
        this.newState = state2;
    }

    // Equal when the ready flags match and both entries are equal.
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A change in the ready flag makes every pair differ, so DiffUtil treats the whole list as
        // replaced instead of matching any items.
        if (oldState.ready != newState.ready) return false;
        LandscapeItem oldItem = oldState.items.get(oldItemPosition);
        LandscapeItem newItem = newState.items.get(newItemPosition);
        return Intrinsics.areEqual(oldItem, newItem);
    }

    // Equal when the ready flags match and both entries share id and category.
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldState.ready != newState.ready) return false;
        LandscapeItem oldItem = oldState.items.get(oldItemPosition);
        LandscapeItem newItem = newState.items.get(newItemPosition);
        return Intrinsics.areEqual(oldItem.landscapeId, newItem.landscapeId) && Intrinsics.areEqual(oldItem.categoryId, newItem.categoryId);
    }

    @Override
    public int getNewListSize() {
        return newState.items.size();
    }

    @Override
    public int getOldListSize() {
        return oldState.items.size();
    }
}
