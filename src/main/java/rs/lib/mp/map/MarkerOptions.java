package rs.lib.mp.map;

import android.graphics.Bitmap;

/** What a new marker shows: an icon (a bitmap or a drawable resource), where, and its opacity. */
public class MarkerOptions {
    public final int iconResId;
    public final Bitmap icon;
    public final LatLng position;
    public final float alpha;

    public MarkerOptions(int iconResId, LatLng position, float alpha) {
        this(iconResId, null, position, alpha);
    }

    public MarkerOptions(Bitmap icon, LatLng position, float alpha) {
        this(0, icon, position, alpha);
    }

    private MarkerOptions(int iconResId, Bitmap icon, LatLng position, float alpha) {
        this.iconResId = iconResId;
        this.icon = icon;
        this.position = position;
        this.alpha = alpha;
    }
}
