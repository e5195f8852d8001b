/*
 * Stand-in for the map service's view (the service can't be had here): a plain view that paints a
 * flat background, a light grid, the tile overlays' tiles and the shown markers' icons where the
 * map's projection puts them, and hands taps to the map. A click without a touch (performClick, as
 * a start's -Dclicks does) taps the view's centre, which is the camera's target.
 */
package rs.lib.mp.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards its size to the map, paints each frame from the map's camera, projection, tile overlays
 * and markers, and keeps the last touch-up point so that performClick taps the map there and then
 * forgets it.
 */
@SuppressLint("ViewConstructor")
public class PlainMapView extends View {
    private final MapView map;
    private final Paint paint = new Paint();
    private ScreenPoint touch;

    public PlainMapView(Context context, MapView map) {
        super(context);
        this.map = map;
        setId(yo.app.R.id.map_view);
        setClickable(true);
    }

    public MapView getMap() {
        return map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        map.setViewSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getStyleResId() == 0 ? Color.rgb(0xE8, 0xEC, 0xE0) : Color.rgb(0xD8, 0xE2, 0xE8));
        paint.setColor(Color.rgb(0xC8, 0xCC, 0xC0));
        for (int i = 0; i < getWidth(); i += 64) {
            canvas.drawLine(i, 0, i, getHeight(), paint);
        }
        for (int i = 0; i < getHeight(); i += 64) {
            canvas.drawLine(0, i, getWidth(), i, paint);
        }
        for (TileOverlay overlay : map.getTileOverlays()) {
            drawTiles(canvas, overlay);
        }
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible() && marker.getIcon() != null) {
                ScreenPoint at = map.getMapProjection().toScreenLocation(marker.getPosition());
                paint.setAlpha(Math.round(marker.getAlpha() * 255));
                canvas.drawBitmap(marker.getIcon(), at.x - marker.getIcon().getWidth() / 2f, at.y - marker.getIcon().getHeight(), paint);
                paint.setAlpha(255);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touch = new ScreenPoint(Math.round(event.getX()), Math.round(event.getY()));
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        map.tap(touch != null ? touch : new ScreenPoint(getWidth() / 2, getHeight() / 2));
        touch = null;
        return true;
    }

    /** Draws the overlay's tiles of the visible area at the camera's zoom level (rounded), scaled to the camera. */
    private void drawTiles(Canvas canvas, TileOverlay overlay) {
        MapProjection projection = map.getMapProjection();
        int zoom = Math.max(0, Math.round(map.getCameraPosition().getZoom()));
        int n = 1 << zoom;
        LatLngBounds region = map.getVisibleRegion().getBounds();
        int x0 = tileX(region.southwest.getLongitude(), n);
        int x1 = tileX(region.northeast.getLongitude(), n);
        int y0 = tileY(region.northeast.getLatitude(), n);
        int y1 = tileY(region.southwest.getLatitude(), n);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                byte[] image = overlay.getTileProvider().getTile(x, y, zoom);
                Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
                if (bitmap != null) {
                    ScreenPoint topLeft = projection.toScreenLocation(new LatLng(tileLatitude(y, n), x * 360.0 / n - 180));
                    ScreenPoint bottomRight = projection.toScreenLocation(new LatLng(tileLatitude(y + 1, n), (x + 1) * 360.0 / n - 180));
                    canvas.drawBitmap(bitmap, null, new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y), null);
                }
            }
        }
    }

    private static int tileX(double longitude, int n) {
        return Math.max(0, Math.min(n - 1, (int) Math.floor((longitude + 180) / 360 * n)));
    }

    private static int tileY(double latitude, int n) {
        double rad = Math.toRadians(latitude);
        return Math.max(0, Math.min(n - 1, (int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n)));
    }

    private static double tileLatitude(int y, int n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
    }
}
