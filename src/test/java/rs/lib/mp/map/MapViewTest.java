/*
 * Drives a MapView made by the app's MapViewFactory inside a Robolectric FragmentActivity, with a
 * 400 by 600 view and the camera on 40.7, -74.0 at zoom 10. The tests check the projection and its
 * inverse, scaling with zoom, and the visible region. They also check how taps choose between
 * markers and the map, and the map fragment's ready signal and click.
 */
package rs.lib.mp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map's camera, projection, markers and click rules, as the stations map and the radar use them. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private FragmentActivity activity;
    private MapView map;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        map = app.host.core.MapViewFactory.getInstance().create(activity);
        map.setViewSize(400, 600);
        map.moveCamera(new GeoPoint(40.7, -74.0), 10f, false);
    }

    @Test
    public void projectionCentresTheCameraTargetAndScalesWithZoom() {
        // With a 400 by 600 view, the camera target projects to the centre, (200, 300).
        ScreenPoint centre = map.getMapProjection().toScreenLocation(new LatLng(40.7, -74.0));
        assertEquals(200, centre.x);
        assertEquals(300, centre.y);
        // A point right of and above centre must round-trip to the same pixel and map to a larger
        // longitude and latitude, since screen y grows downward.
        LatLng back = map.getMapProjection().fromScreenLocation(new ScreenPoint(300, 100));
        ScreenPoint again = map.getMapProjection().toScreenLocation(back);
        assertEquals(300, again.x);
        assertEquals(100, again.y);
        assertTrue(back.getLongitude() > -74.0 && back.getLatitude() > 40.7);
        ScreenPoint east = map.getMapProjection().toScreenLocation(new LatLng(40.7, -73.9));
        // One zoom level up doubles the offset from centre. An east point 10 pixels right of
        // centre at zoom 10 is expected about 20 pixels right at zoom 11, within one pixel.
        map.moveCamera(new LatLng(40.7, -74.0), 11f);
        ScreenPoint eastZoomed = map.getMapProjection().toScreenLocation(new LatLng(40.7, -73.9));
        assertEquals((east.x - 200) * 2, eastZoomed.x - 200, 1);
        LatLngBounds bounds = map.getVisibleRegion().getBounds();
        assertTrue(bounds.southwest.getLatitude() < 40.7 && bounds.northeast.getLatitude() > 40.7);
        assertTrue(bounds.southwest.getLongitude() < -74.0 && bounds.northeast.getLongitude() > -74.0);
    }

    @Test
    public void tapOnAShownMarkerClicksItAndElsewhereClicksTheMap() {
        List<Object> clicks = new ArrayList<>();
        map.setOnMarkerClickListener(marker -> clicks.add(marker));
        map.setOnMapClickListener(point -> {
            clicks.add(point);
            return Unit.INSTANCE;
        });
        Bitmap icon = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        // Both markers share the icon and the point, and the one added later is on top, so it
        // takes the tap at (205, 290).
        Marker below = map.addMarkerFromBitmap(new MarkerOptions(icon, new GeoPoint(40.7, -74.0), 1f));
        Marker above = map.addMarkerFromBitmap(new MarkerOptions(icon, new GeoPoint(40.7, -74.0), 1f));
        map.tap(new ScreenPoint(205, 290));
        assertSame(above, clicks.get(0));
        above.setVisible(false);
        // Taps at y 290 and 275 hit the icon while y 310 misses, so the icon lies above its point.
        // A miss goes to the map listener with a point south of the target.
        map.tap(new ScreenPoint(195, 275));
        assertSame(below, clicks.get(1));
        map.tap(new ScreenPoint(200, 310));
        GeoPoint point = (GeoPoint) clicks.get(2);
        assertTrue(point.getLatitude() < 40.7);
        // findMarker at x 230 finds nothing, because the 20-pixel icon does not reach that far
        // from x 200.
        assertNull(map.findMarker(new ScreenPoint(230, 290)));
    }

    @Test
    public void theViewGoesIntoTheContainerAndAClickTapsItsCentre() {
        List<Object> events = new ArrayList<>();
        map.getOnMapReady().add(ready -> {
            events.add(ready);
        });
        map.createMapFragment(android.R.id.content);
        map.loadMapAsync();
        // The ready event is posted, so nothing arrives until the main looper is idled, and then a
        // single true.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), events);
        Marker marker = map.addMarkerFromResource(new MarkerOptions(android.R.drawable.star_on, map.getCameraPosition().getTarget(), 0.9f));
        map.setOnMarkerClickListener(m -> events.add(m));
        // Clicking the map view must tap the marker at the camera target. It is events.get(1)
        // because index 0 holds the ready flag.
        activity.findViewById(yo.app.R.id.map_view).performClick();
        assertSame(marker, events.get(1));
    }
}
