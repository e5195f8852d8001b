/*
 * Web-Mercator tile arithmetic. At zoom z the world is 2^z by 2^z tiles, with x growing east from
 * -180 longitude and y growing south from the top edge. The world* methods give fractional tile
 * coordinates, and tileX and tileY floor and clamp them to real tiles. The private inverses turn
 * tile edges back into degrees for tileBounds.
 */
package lib.radar.core.map.util;

import android.graphics.RectF;

import rs.lib.mp.map.LatLng;
import rs.lib.mp.map.LatLngBounds;
import rs.lib.mp.map.MapProjection;
import rs.lib.mp.map.ScreenPoint;

/** Web-Mercator tile arithmetic: the tile at a point, a tile's area, an area on the screen. */
public final class TileGeometry {
    private TileGeometry() {
    }

    public static RectF toScreenRect(MapProjection projection, LatLngBounds bounds) {
        ScreenPoint southwest = projection.toScreenLocation(bounds.southwest);
        ScreenPoint northeast = projection.toScreenLocation(bounds.northeast);
        // Screen y grows downward, so the north-east corner gives the top and the south-west
        // corner the bottom.
        return new RectF(southwest.x, northeast.y, northeast.x, southwest.y);
    }

    public static int tileX(double longitude, int zoom) {
        // Clamps to the real columns 0..2^zoom-1; e.g. zoom 2 and longitude 180 give worldX 4.0,
        // clamped to column 3.
        return Math.max(0, Math.min((1 << zoom) - 1, (int) Math.floor(worldX(longitude, zoom))));
    }

    public static int tileY(double latitude, int zoom) {
        // Clamped like tileX, so latitudes beyond the projection's edge land in the first or last
        // row.
        return Math.max(0, Math.min((1 << zoom) - 1, (int) Math.floor(worldY(latitude, zoom))));
    }

    /** The longitude's place across the zoom level's tile columns (a tile is 1 wide). */
    public static double worldX(double longitude, int zoom) {
        // E.g. zoom 2: longitude 0 gives (180/360)·4 = 2.0, the left edge of column 2.
        return (longitude + 180) / 360 * (1 << zoom);
    }

    /** The latitude's place down the zoom level's tile rows (a tile is 1 high). */
    public static double worldY(double latitude, int zoom) {
        double rad = Math.toRadians(latitude);
        // E.g. zoom 2: latitude 0 gives (1 - ln(1)/π)/2·4 = 2.0; northern latitudes give smaller
        // values.
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << zoom);
    }

    public static LatLngBounds tileBounds(int zoom, int x, int y) {
        // y+1 is the tile's south edge and y its north edge, because rows grow southward.
        return new LatLngBounds(new LatLng(latitude(y + 1, zoom), longitude(x, zoom)), new LatLng(latitude(y, zoom), longitude(x + 1, zoom)));
    }

    public static boolean contains(LatLngBounds bounds, LatLng point) {
        // Edges count as inside, so a point on a shared border lies in both neighbouring tiles.
        return point.getLatitude() >= bounds.southwest.getLatitude() && point.getLatitude() <= bounds.northeast.getLatitude()
                && point.getLongitude() >= bounds.southwest.getLongitude() && point.getLongitude() <= bounds.northeast.getLongitude();
    }

    private static double longitude(int x, int zoom) {
        // E.g. x 1 at zoom 1 gives 1/2·360 - 180 = 0.
        return (double) x / (1 << zoom) * 360 - 180;
    }

    private static double latitude(int y, int zoom) {
        // Inverse of worldY; y 0 gives about 85.05, the projection's northern limit.
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / (1 << zoom)))));
    }
}
