package lib.android.util.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

/** Whether the device can tell its position: its location service has a GPS or network provider. */
public final class GeoLocationSupport {
    private GeoLocationSupport() {
    }

    public static boolean isAvailable(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (service == null) {
            return false;
        }
        List<String> providers = service.getAllProviders();
        return providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER);
    }
}
