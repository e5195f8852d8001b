package rs.lib.android.bitmap;

/** Bitmap loading: whether the native decoder is used; the host turns it off where it crashes. */
public final class BitmapLoader {
    public static boolean useNative = true;

    private BitmapLoader() {
    }
}
