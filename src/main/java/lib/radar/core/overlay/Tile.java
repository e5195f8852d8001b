/*
 * A radar map tile, fixed by its zoom, column and row, with its geographic bounds worked out once.
 * It keeps an image and a load state for each time point, both keyed by the point's milliseconds.
 * The overlay controller sets shownTime and drives the states through package-private methods.
 */
package lib.radar.core.overlay;

import java.util.HashMap;
import java.util.Map;

import lib.radar.core.map.util.TileGeometry;
import lib.radar.core.overlay.tile.TileState;
import rs.lib.mp.map.LatLngBounds;

/** A radar map tile: its place, and its image and load state for each time point. */
public class Tile {
    public final int x;
    public final int y;
    public final int zoom;
    private final LatLngBounds bounds;
    /**
     * Keyed by milliseconds, so equal times share an entry whatever TimePoint instance is used.
     */
    private final Map<Long, byte[]> images = new HashMap<>();
    private final Map<Long, TileState> states = new HashMap<>();
    TimePoint shownTime;

    Tile(int zoom, int x, int y) {
        this.zoom = zoom;
        this.x = x;
        this.y = y;
        bounds = TileGeometry.tileBounds(zoom, x, y);
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The state of the image of the time point on show. */
    public TileState getState() {
        // A tile with no time point on show yet reads as loading.
        return shownTime == null ? TileState.STATE_LOADING : stateAt(shownTime);
    }

    TileState stateAt(TimePoint time) {
        TileState state = states.get(time.getTimeMillis());
        // A time never requested also reads as loading.
        return state == null ? TileState.STATE_LOADING : state;
    }

    boolean isRequested(TimePoint time) {
        // Any recorded state counts, error included, so a failed time isn't fetched again until
        // forget removes it.
        return states.containsKey(time.getTimeMillis());
    }

    byte[] getImage(TimePoint time) {
        return time == null ? null : images.get(time.getTimeMillis());
    }

    void setState(TimePoint time, TileState state, byte[] image) {
        states.put(time.getTimeMillis(), state);
        // A null image keeps the earlier bytes, so a failed reload leaves the last good image on
        // show.
        if (image != null) {
            images.put(time.getTimeMillis(), image);
        }
    }

    void forget(TimePoint time) {
        // Drops only the state; the image stays until clear.
        states.remove(time.getTimeMillis());
    }

    void clear() {
        images.clear();
        states.clear();
    }
}
