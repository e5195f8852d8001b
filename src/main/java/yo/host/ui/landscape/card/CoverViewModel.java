/*
 * Keeps what a landscape cover shows as observable values. loadCover sets the author label and the
 * lock-key visibility at once, then fetches the thumbnail asynchronously and raises loading until
 * the picture arrives. Only the result for the item most recently passed to loadCover is
 * published, so switching items quickly cannot leave an older picture showing. onAuthorClick uses
 * that stored item to open its showcase page through an ACTION_VIEW intent.
 */
package yo.host.ui.landscape.card;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModel;

import app.landscape.category.LandscapeItem;
import app.lib.host.config.SettingsHolder;
import lib.core.LibContext;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.net.ServerSettings;
import yo.host.ui.landscape.helper.ThumbnailLoader;

/**
 * The cover of a landscape: its picture (loading, then loaded), the label on it, and the key in its
 * corner while the landscape is locked.
 */
public final class CoverViewModel extends ViewModel {
    public final ObservableValue<String> author = new ObservableValue<>(null);
    public final ObservableValue<Boolean> visible = new ObservableValue<>(false);
    private final ObservableValue<Boolean> loading = new ObservableValue<>(false);
    private final ObservableValue<CoverImage> cover = new ObservableValue<>(null);
    private LandscapeItem item;

    public ObservableValue<Boolean> getLoading() {
        return loading;
    }

    public ObservableValue<CoverImage> getCover() {
        return cover;
    }

    public void loadCover(LandscapeItem item) {
        this.item = item;
        author.setValue(item.hasTitle ? item.title : null);
        // The key shows only for a premium landscape while the license is not the full version;
        // for example, a premium item on a free license gives true.
        visible.setValue(item.isPremium && !SettingsHolder.instance.getLicenseManager().isFullVersion());
        if (item.thumbnailUrl == null) {
            // With no address, an empty cover is published right away and no fetch starts.
            cover.setValue(new CoverImage(null));
            return;
        }
        loading.setValue(true);
        ThumbnailLoader.loadAsync(item.thumbnailUrl, bitmap -> {
            // This identity check drops a stale result when loadCover was called again meanwhile;
            // loading is then left for the newer request to clear.
            if (this.item == item) {
                cover.setValue(new CoverImage(bitmap));
                loading.setValue(false);
            }
        });
    }

    /** Opens the showcase page of the landscape. */
    public void onAuthorClick() {
        if (item == null || item.showcaseId == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerSettings.baseUrl + "/showcase/landscape/" + item.showcaseId));
        // Android requires the new-task flag when startActivity is called on a context that is not
        // an activity.
        LibContext.getInstance().getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
