package app.landscape.category;

/** The overlay that points a new user at the photo and camera actions. */
public final class DiscoveryState {
    public boolean visible;
    public boolean highlightPending;
    public boolean highlighted;

    public DiscoveryState(boolean visible) {
        this.visible = visible;
    }
}
