/* Stand-in for the rewarded video ad service (see AdOwner): no ad to give. */
package yo.app.view.ads;

public class RewardedVideoOwner extends AdOwner {
}
