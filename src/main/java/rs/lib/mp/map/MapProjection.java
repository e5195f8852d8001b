/*
 * Converts between pixels of the map's view and earth positions. Each call reads the map's current
 * camera and view size, so results follow the latest moveCamera and setViewSize. A view point is
 * placed relative to the camera target's world pixel, with the target at the view's centre.
 */
package rs.lib.mp.map;

/**
 * Turns points of the map's view into points on the earth and back, for the map's current camera
 * and view size: Web-Mercator, a world of 256 pixels at zoom 0, doubling with each zoom level.
 */
public class MapProjection {
    /**
     * Keeps the sine of the latitude inside the projection's limit so the logarithm stays finite;
     * at 90 degrees, 1 - sin would be zero.
     */
    private static final double MAX_SIN = Math.sin(Math.toRadians(85.05112878));
    private final MapView map;

    MapProjection(MapView map) {
        this.map = map;
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    private static double worldY(double latitude, double world) {
        double sin = Math.max(-MAX_SIN, Math.min(MAX_SIN, Math.sin(Math.toRadians(latitude))));
        // At latitude 0, sin is 0 and the logarithm is 0, so y is world / 2: the equator lies at
        // mid-height.
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    public LatLng fromScreenLocation(ScreenPoint point) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(camera.getZoom());
        double x = worldX(camera.getTarget().getLongitude(), world) + point.x - map.getWidth() / 2.0;
        double y = worldY(camera.getTarget().getLatitude(), world) + point.y - map.getHeight() / 2.0;
        // Inverts worldY: a y of world / 2 gives atan(sinh 0), which is latitude 0.
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, x / world * 360 - 180);
    }

    public ScreenPoint toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(camera.getZoom());
        double x = worldX(location.getLongitude(), world) - worldX(camera.getTarget().getLongitude(), world);
        double y = worldY(location.getLatitude(), world) - worldY(camera.getTarget().getLatitude(), world);
        // The camera target lands on the view's centre. At zoom 2 the world is 1024 pixels, so one
        // degree of longitude is about 2.84 pixels.
        return new ScreenPoint((int) Math.round(x + map.getWidth() / 2.0), (int) Math.round(y + map.getHeight() / 2.0));
    }
}
