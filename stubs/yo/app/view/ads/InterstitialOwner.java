/* Stand-in for the interstitial ad service (see AdOwner): no ad to give. */
package yo.app.view.ads;

public class InterstitialOwner extends AdOwner {
}
