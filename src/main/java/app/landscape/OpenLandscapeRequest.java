package app.landscape;

import app.landscape.category.LandscapeItem;

/** A landscape whose card the organizer opens at once, with what the card does first. */
public final class OpenLandscapeRequest {
    private final LandscapeItem item;
    private final String action;

    public OpenLandscapeRequest(LandscapeItem item, String action) {
        this.item = item;
        this.action = action;
    }

    public LandscapeItem getItem() {
        return item;
    }

    public String getAction() {
        return action;
    }
}
