/*
 * Holds one flag, whether the zoom controls are enabled; it is false until the setter changes it.
 */
package rs.lib.mp.map;

/** The map's own controls. */
public class UiSettings {
    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
