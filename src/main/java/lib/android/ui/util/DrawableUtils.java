/*
 * Loads a drawable resource tinted with one colour, given either directly or as a colour resource
 * that the context resolves.
 */
package lib.android.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Drawables tinted with a colour. */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    public static Drawable createTinted(Context context, int drawableRes, int color) {
        // mutate gives this drawable its own state, so the tint stays off other drawables loaded
        // from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setTint(color);
        return drawable;
    }

    public static Drawable createTintedFromResource(Context context, int drawableRes, int colorRes) {
        return createTinted(context, drawableRes, ContextCompat.getColor(context, colorRes));
    }
}
