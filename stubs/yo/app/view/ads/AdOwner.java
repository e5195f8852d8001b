/*
 * Stand-in for an ad service of the app (rewarded video, interstitial): it has no ad to give (no
 * fill), so a load request is answered at once without an ad and nothing is ever loaded or shown.
 * It keeps the count of requests.
 */
package yo.app.view.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AdOwner {
    public int requests;

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void load() {
        requests++;
    }

    /** Shows the loaded ad and calls back when it has done (rewarded or closed); with no ad nothing shows. */
    public void show(Function0<Unit> onDone) {
    }
}
