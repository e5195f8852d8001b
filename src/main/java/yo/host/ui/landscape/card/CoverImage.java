package yo.host.ui.landscape.card;

import android.graphics.Bitmap;

/** A landscape's cover picture; null when it could not be had. */
public final class CoverImage {
    private final Bitmap image;

    public CoverImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
