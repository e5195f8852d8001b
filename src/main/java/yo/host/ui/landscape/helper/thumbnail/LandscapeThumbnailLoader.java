package yo.host.ui.landscape.helper.thumbnail;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.landscape.category.LandscapeItem;
import rs.lib.mp.geom.Size;
import yo.host.ui.landscape.helper.ThumbnailLoader;

/** Puts landscape thumbnails of a screen into image views, with a grey placeholder until one arrives. */
public final class LandscapeThumbnailLoader extends ThumbnailLoader {
    public LandscapeThumbnailLoader(FragmentActivity activity) {
    }

    /** Thumbnails are kept at this size. */
    public void setSize(Size size) {
        this.size = size;
    }

    public void loadThumbnail(int position, LandscapeItem item, ImageView view) {
        Bitmap bitmap = item.thumbnailUrl == null ? null : getCached(item.thumbnailUrl);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageDrawable(new ColorDrawable(0xFF9E9E9E));
        }
        request(position, item);
    }
}
