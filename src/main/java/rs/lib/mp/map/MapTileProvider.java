package rs.lib.mp.map;

/** Gives the image of a map tile (x, y at a zoom level), or null where there is none. */
public interface MapTileProvider {
    byte[] getTile(int x, int y, int zoom);
}
