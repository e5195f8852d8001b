/*
 * Loads one landscape's thumbnail on ThumbnailLoader's worker threads and scales the result on the
 * main thread to the last size set. Once disposed, results that arrive later are dropped and the
 * listeners are gone.
 */
package yo.host.ui.landscape.util.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import app.landscape.category.LandscapeItem;
import rs.lib.mp.event.Signal;
import rs.lib.mp.geom.Size;
import yo.host.ui.landscape.helper.ThumbnailLoader;

/** Loads one landscape's thumbnail, scaled to its size, and announces it when ready. */
public final class LandscapeThumbnailView {
    public final Signal<Bitmap> onReady = new Signal<>();
    /**
     * The size is read when the image arrives, not when load is called; until setSize runs it is 1
     * by 1.
     */
    private Size size = new Size(1, 1);
    private boolean disposed;

    public LandscapeThumbnailView(Context context) {
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void load(LandscapeItem item) {
        if (item.thumbnailUrl == null) {
            return;
        }
        ThumbnailLoader.loadAsync(item.thumbnailUrl, bitmap -> {
            // A failed load gives null and nothing is dispatched; the disposed check also covers
            // callbacks that were already queued when dispose ran.
            if (!disposed && bitmap != null) {
                onReady.dispatch(Bitmap.createScaledBitmap(bitmap, Math.round(size.getWidth()), Math.round(size.getHeight()), true));
            }
        });
    }

    public void dispose() {
        disposed = true;
        onReady.removeAll();
    }
}
