package yo.lib.permission;

import android.Manifest;

/** The permissions that the app asks for to know the device's location, the precise one first. */
public final class LocationPermissions {
    private LocationPermissions() {
    }

    public static String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
