package yo.lib.mp.model.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import lib.core.LibContext;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Follows the device's position through Android's location service while someone holds it
 * ({@link #retain}, {@link #release}): starts with the last known fix of the enabled providers and
 * dispatches {@link #onChange} on each new one.
 */
public class GeoLocationMonitor {
    public final Signal<Event> onChange = new Signal<>();
    private final LocationListener listener = this::update;
    private int retainCount;
    private Location location;

    /** The latest fix, or null while none came. */
    public Location getLocation() {
        return location;
    }

    @SuppressLint("MissingPermission")
    public void retain() {
        if (retainCount++ > 0) {
            return;
        }
        android.location.LocationManager service = service();
        for (String provider : service.getProviders(true)) {
            Location last = service.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
            service.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        }
    }

    public void release() {
        if (retainCount == 0 || --retainCount > 0) {
            return;
        }
        service().removeUpdates(listener);
    }

    private void update(Location value) {
        location = value;
        onChange.dispatch(new Event("change"));
    }

    private static android.location.LocationManager service() {
        return (android.location.LocationManager) LibContext.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
