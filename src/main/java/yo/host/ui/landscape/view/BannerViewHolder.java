/*
 * Fills an ad row with a freshly created banner for the category's ad unit on each bind. The
 * container is emptied first so a reused row never holds two banners, and recycle empties it when
 * the row leaves.
 */
package yo.host.ui.landscape.view;

import android.view.View;
import android.view.ViewGroup;

import app.core.host.ui.ads.AdsManager;
import app.landscape.category.CategoryViewItem;
import yo.app.R;

/** An ad banner row: the banner of the row's ad unit. */
public final class BannerViewHolder extends LandscapeViewHolder {
    private final AdsManager adsManager;
    private final ViewGroup container;

    public BannerViewHolder(View itemView, AdsManager adsManager) {
        super(itemView);
        this.adsManager = adsManager;
        container = itemView.findViewById(R.id.banner_container);
    }

    @Override
    public int viewType() {
        // Type 6 marks this row kind.
        return 6;
    }

    @Override
    public void bind(int position, CategoryViewItem category) {
        container.removeAllViews();
        container.addView(adsManager.createBanner(itemView.getContext(), category.adUnitId));
    }

    public void recycle() {
        container.removeAllViews();
    }
}
