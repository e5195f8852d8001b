package yo.host.ui.landscape.view;

import android.view.View;
import android.widget.TextView;

import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;

/** A tile that is not a landscape picture: it shows the item's title. */
public final class SpecialItemViewHolder extends ItemViewHolder {
    public SpecialItemViewHolder(View itemView, LandscapeItemListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(int position, CategoryViewItem category, LandscapeItem item) {
        super.bind(position, category, item);
        ((TextView) itemView).setText(item.title);
    }
}
