package rs.lib.mp.map;

import android.graphics.Bitmap;

/** A marker on the map: its icon stands on its position (bottom centre); a hidden one shows and takes no click. */
public class Marker {
    private final String id;
    private final Bitmap icon;
    private final LatLng position;
    private final float alpha;
    private boolean visible = true;

    Marker(String id, Bitmap icon, LatLng position, float alpha) {
        this.id = id;
        this.icon = icon;
        this.position = position;
        this.alpha = alpha;
    }

    public String getId() {
        return id;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
