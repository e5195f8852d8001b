package yo.host.ui.landscape.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;

/** An item of a category row: a tap and a long press go to the listener with the item's position. */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    protected final LandscapeItemListener listener;
    protected LandscapeItem item;

    public ItemViewHolder(View itemView, LandscapeItemListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(v -> listener.onItemClick(getBindingAdapterPosition(), item));
        itemView.setOnLongClickListener(v -> listener.onItemLongClick(getBindingAdapterPosition(), item));
    }

    public void bind(int position, CategoryViewItem category, LandscapeItem item) {
        this.item = item;
    }
}
