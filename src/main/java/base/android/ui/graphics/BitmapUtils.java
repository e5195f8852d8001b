/*
 * Turns a drawable resource into a bitmap by drawing the drawable at its intrinsic size, through a
 * canvas, onto a new ARGB_8888 bitmap.
 */
package base.android.ui.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Bitmaps of drawable resources. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** The drawable drawn at its own size, or null when it has none. */
    public static Bitmap load(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Colour fills and other drawables without a size report -1 here, so no bitmap size could
        // be taken from them.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // A drawable's bounds start empty, so without this it would draw nothing onto the bitmap.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
