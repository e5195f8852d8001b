package lib.radar.core.overlay.tile;

/** The state of a radar tile's image for the time point on show. */
public enum TileState {
    STATE_LOADING,
    STATE_LOADED,
    STATE_ERROR
}
