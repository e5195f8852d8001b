/*
 * Stands in for a category row that has nothing to show yet. Binding only makes the row at least
 * one thumbnail tall, so the list keeps its layout. The shared Factory builds plain grey square
 * text tiles.
 */
package yo.host.ui.landscape.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landscape.category.CategoryViewItem;

/** A row that waits for its category: as tall as a thumbnail. Its factory makes tiles of a thumbnail's size. */
public final class CategoryStubViewHolder extends LandscapeViewHolder {
    public static final Factory factory = new Factory();
    private final int thumbnailSize;

    public CategoryStubViewHolder(View itemView, int thumbnailSize) {
        super(itemView);
        this.thumbnailSize = thumbnailSize;
    }

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public void bind(int position, CategoryViewItem category) {
        itemView.setMinimumHeight(thumbnailSize);
    }

    /** Makes square tiles. */
    public static final class Factory {
        private Factory() {
        }

        public View createView(int size, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            // Width and height are both the given size, so a size of 300 gives a 300 by 300 tile;
            // the RecyclerView layout params suit a RecyclerView parent.
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(0xFFE0E0E0);
            return view;
        }
    }
}
