package rs.lib.mp.map;

/** Tiles laid over the map, fetched through their provider. */
public class TileOverlay {
    private final MapView map;
    private final MapTileProvider tileProvider;

    TileOverlay(MapView map, MapTileProvider tileProvider) {
        this.map = map;
        this.tileProvider = tileProvider;
    }

    public MapTileProvider getTileProvider() {
        return tileProvider;
    }

    public void remove() {
        map.getTileOverlays().remove(this);
    }

    /** Drops the shown tiles, so the map asks its provider for them again. */
    public void clearTileCache() {
        map.invalidate();
    }
}
