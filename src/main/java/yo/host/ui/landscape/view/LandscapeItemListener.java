package yo.host.ui.landscape.view;

import android.widget.ImageView;

import app.landscape.category.LandscapeItem;

/** What an item of a category row asks of its screen. */
public interface LandscapeItemListener {
    void onItemClick(int index, LandscapeItem item);

    boolean onItemLongClick(int index, LandscapeItem item);

    void onItemRemoveRequest(LandscapeItem item);

    void loadThumbnail(int position, LandscapeItem item, ImageView imageView);
}
