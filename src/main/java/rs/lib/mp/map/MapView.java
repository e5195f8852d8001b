/*
 * Keeps the map's state and draws through one PlainMapView: camera, style, markers and tile
 * overlays live here. moveCamera, loadStyle and adding markers ask the view to redraw. setViewSize
 * and tap take the view's size and taps, and tap hit-tests markers in screen space through the
 * shared MapProjection, which itself reads this map's camera and size. createMapFragment and
 * loadMapAsync post their work to the main thread, so it runs after the current call returns.
 * dispose detaches the view and drops the click listeners.
 */
package rs.lib.mp.map;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;

/**
 * A map on the screen: its camera, markers, style, tile overlays, projection and visible region.
 * A tap on a shown marker goes to the marker click listener, any other tap to the map click
 * listener. The map service's own view is the plain stand-in {@link PlainMapView}.
 */
public class MapView {
    private final FragmentActivity activity;
    /**
     * Posts to the main thread, so attaching the view and the ready signal happen only after the
     * caller's current work returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Signal<Boolean> onMapReady = new Signal<>();
    private final UiSettings uiSettings = new UiSettings();
    private final MapProjection projection = new MapProjection(this);
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    /**
     * Until moveCamera is called, the map looks at latitude 0, longitude 0 at zoom 2.
     */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int styleResId;
    /**
     * Width and height stay 0 until setViewSize; with 0 both corners of the visible region fall on
     * the camera target.
     */
    private int width;
    private int height;
    private Function1<GeoPoint, Unit> onMapClick;
    private Function1<Marker, Boolean> onMarkerClick;
    /**
     * Null before createMapFragment and after dispose; invalidate then does nothing.
     */
    private PlainMapView view;

    public MapView(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isMapServiceAvailable() {
        return true;
    }

    public void showErrorDialog() {
        new AlertDialog.Builder(activity).setMessage(Translator.translate("Map service unavailable")).show();
    }

    /** Puts the map's view into the container once the container is on the screen. */
    public void createMapFragment(int containerId) {
        view = new PlainMapView(activity, this);
        handler.post(() -> {
            ViewGroup container = activity.findViewById(containerId);
            // Adds nothing when the container is not found, or when dispose ran before this posted
            // block.
            if (container != null && view != null) {
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
    }

    public void loadMapAsync() {
        // Dispatched on a later pass of the main loop, so a listener added to onMapReady right
        // after this call still receives true.
        handler.post(() -> onMapReady.dispatch(true));
    }

    public Signal<Boolean> getOnMapReady() {
        return onMapReady;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void dispose() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        onMapReady.removeAll();
        onMapClick = null;
        onMarkerClick = null;
    }

    public void moveCamera(LatLng target, float zoom, boolean animate) {
        cameraPosition = new CameraPosition(target, zoom);
        invalidate();
    }

    public void moveCamera(LatLng target, float zoom) {
        moveCamera(target, zoom, false);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void loadStyle(int rawResId) {
        styleResId = rawResId;
        invalidate();
    }

    public int getStyleResId() {
        return styleResId;
    }

    public UiSettings getUISettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(Function1<GeoPoint, Unit> listener) {
        onMapClick = listener;
    }

    public void setOnMarkerClickListener(Function1<Marker, Boolean> listener) {
        onMarkerClick = listener;
    }

    public Marker addMarkerFromResource(MarkerOptions options) {
        // decodeResource gives null when the resource cannot be decoded; such a marker is still
        // added, but findMarker never hits it.
        return addMarker(BitmapFactory.decodeResource(activity.getResources(), options.iconResId), options);
    }

    public Marker addMarkerFromBitmap(MarkerOptions options) {
        return addMarker(options.icon, options);
    }

    private Marker addMarker(Bitmap icon, MarkerOptions options) {
        // Ids follow the list's size at the time of adding: the first marker is m0, the next m1.
        Marker marker = new Marker("m" + markers.size(), icon, options.position, options.alpha);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        // Returns the live list, not a copy.
        return markers;
    }

    public TileOverlay addTileOverlay(MapTileProvider tileProvider) {
        TileOverlay overlay = new TileOverlay(this, tileProvider);
        tileOverlays.add(overlay);
        return overlay;
    }

    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }

    /** The tile provider applies the overlay's transparency to its tiles itself. */
    public boolean getApplyTransparencyToTiles() {
        return true;
    }

    public MapProjection getMapProjection() {
        return projection;
    }

    public VisibleRegion getVisibleRegion() {
        // Screen y grows downward, so the bottom-left corner (0, height) is the south-west and the
        // top-right corner (width, 0) is the north-east.
        return new VisibleRegion(new LatLngBounds(projection.fromScreenLocation(new ScreenPoint(0, height)),
                projection.fromScreenLocation(new ScreenPoint(width, 0))));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Called by the map's view when its size changes. */
    public void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The shown marker whose icon covers the point, the last added first; or null. */
    public Marker findMarker(ScreenPoint point) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Bitmap icon = marker.getIcon();
            if (!marker.isVisible() || icon == null) {
                continue;
            }
            ScreenPoint at = projection.toScreenLocation(marker.getPosition());
            // The icon's bottom centre sits on the marker's point. For a 40 by 60 icon at (100,
            // 200), taps with x from 80 to 120 and y from 140 to 200 hit it.
            if (Math.abs(point.x - at.x) * 2 <= icon.getWidth() && point.y <= at.y && point.y >= at.y - icon.getHeight()) {
                return marker;
            }
        }
        return null;
    }

    /** A tap on the map's view: a marker click when it hits a shown marker, else a map click. */
    public void tap(ScreenPoint point) {
        Marker marker = findMarker(point);
        // A hit marker takes the tap even when no marker listener is set, so the map listener is
        // not called; the Boolean the marker listener returns is not read.
        if (marker != null) {
            if (onMarkerClick != null) {
                onMarkerClick.invoke(marker);
            }
        } else if (onMapClick != null) {
            LatLng location = projection.fromScreenLocation(point);
            onMapClick.invoke(new GeoPoint(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Package-private so TileOverlay can ask for a redraw.
     */
    void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }
}
