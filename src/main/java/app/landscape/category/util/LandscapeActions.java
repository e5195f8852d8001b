package app.landscape.category.util;

import app.landscape.category.LandscapeItem;
import app.lib.host.config.SettingsHolder;
import yo.host.ui.landscape.helper.ThumbnailLoader;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/** What is done to a landscape as a whole: showing it for the selected location, letting go of it. */
public final class LandscapeActions {
    private LandscapeActions() {
    }

    /** Shows the landscape for the selected location. */
    public static void applyLandscape(LandscapeInfo info) {
        SettingsHolder.Companion.getLandscapeResolver().select(info.getId(), false);
        info.apply();
    }

    /** Drops the item's cached thumbnail. */
    public static void release(LandscapeItem item) {
        ThumbnailLoader.evict(item.thumbnailUrl);
    }
}
