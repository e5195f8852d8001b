/*
 * Binds one landscape tile. Tap and long press come from ItemViewHolder, and this class sets the
 * title, frame, lock and picture on every bind. Pictures are fetched through the listener only for
 * rows whose category shows thumbnails; other rows get a flat grey fill.
 */
package yo.host.ui.landscape.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;
import app.lib.host.config.SettingsHolder;
import lib.android.ui.view.util.ViewUtil;
import yo.app.R;

/**
 * A landscape tile: its thumbnail (once the row shows thumbnails), its title, a frame when it is
 * selected or highlighted, and the key on a premium landscape that the licence doesn't unlock.
 */
public final class LandscapeItemViewHolder extends ItemViewHolder {
    private final ImageView thumbnail;
    private final ImageView lock;
    private final TextView title;
    private final View selection;

    public LandscapeItemViewHolder(View itemView, LandscapeItemListener listener) {
        super(itemView, listener);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        lock = itemView.findViewById(R.id.lock_icon);
        title = itemView.findViewById(R.id.title);
        selection = itemView.findViewById(R.id.selection_frame);
    }

    /**
     * Replaces the lock icon's image, not the thumbnail's.
     */
    public void setPlaceholder(Drawable drawable) {
        lock.setImageDrawable(drawable);
    }

    @Override
    public void bind(int position, CategoryViewItem category, LandscapeItem item) {
        super.bind(position, category, item);
        // A null title shows as empty, so a reused tile drops its previous item's text.
        title.setText(item.title != null ? item.title : "");
        ViewUtil.setVisible(selection, item.selected || item.highlighted);
        // The licence is asked on each bind, so a rebind after an upgrade hides the lock.
        ViewUtil.setVisible(lock, item.isPremium && !SettingsHolder.instance.getLicenseManager().isFullVersion());
        if (category.showThumbnails) {
            listener.loadThumbnail(position, item, thumbnail);
        } else {
            thumbnail.setImageDrawable(new ColorDrawable(0xFF9E9E9E));
        }
    }
}
