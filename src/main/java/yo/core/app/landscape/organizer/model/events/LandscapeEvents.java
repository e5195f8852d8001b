package yo.core.app.landscape.organizer.model.events;

import app.landscape.category.LandscapeItem;
import rs.lib.mp.event.Signal;

/** Announces what happened to landscapes anywhere in the app. */
public final class LandscapeEvents {
    public static final Signal<LandscapeItem> deleted = new Signal<>();

    private LandscapeEvents() {
    }

    public static void onLandscapeDeleted(LandscapeItem item) {
        deleted.dispatch(item);
    }
}
