package rs.lib.mp.ui;

/** The stage's UI settings: the density scale (pixels per dp) that sizes are multiplied by. */
public class UiManager {
    private float dpiScale = 1;

    public float getDpiScale() {
        return dpiScale;
    }

    public void setDpiScale(float dpiScale) {
        this.dpiScale = dpiScale;
    }
}
