/*
 * Stand-in for the ad service's banners: keeps a screen's placement, ad type and whether ads are
 * personalized, paused or released; a banner is a plain labelled view.
 */
package app.core.host.ui.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.lib.host.config.Store;

public final class AdsManager {
    public final boolean personalized;
    private String placement;
    private Store adType;
    private boolean paused;
    private boolean released;

    public AdsManager(boolean personalized) {
        this.personalized = personalized;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setAdType(Store adType) {
        this.adType = adType;
    }

    /** A banner of the ad unit for this placement. */
    public View createBanner(Context context, String adUnitId) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setContentDescription(placement + " " + adUnitId);
        return view;
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        released = true;
    }
}
