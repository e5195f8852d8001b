package app.landscape.category;

import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/**
 * One landscape in a category row: its ids, what the row shows of it and its flags. It is parcelled
 * whole, as a serializable, except its landscape info.
 */
public class LandscapeItem implements SerialParcelable {
    public String categoryId;
    public String landscapeId;
    public String name;
    public String title;
    public String thumbnailUrl;
    public String shortId;
    public String showcaseId;
    public int downloads;
    public transient LandscapeInfo info;
    public boolean selected;
    public boolean isSpecial;
    public boolean isMissing;
    public boolean hasTitle;
    public boolean isDefault;
    public boolean isPremium;
    public boolean failed;
    public boolean selectable;
    public boolean removable;
    public boolean changed;
    public boolean highlighted;
    public boolean isNative;
    public boolean visible = true;
    public boolean local;
    public boolean isNew;
    public boolean isSpecialCategory;
    public boolean hasNightView;

    public LandscapeItem(String categoryId, String landscapeId) {
        this.categoryId = categoryId;
        this.landscapeId = landscapeId;
    }

    /** Showcase landscapes have a comment thread on the server. */
    public boolean hasComments() {
        return showcaseId != null;
    }

    @Override
    public String toString() {
        return categoryId + "/" + landscapeId;
    }

    public static final Creator<LandscapeItem> CREATOR = new SerialCreator<>(LandscapeItem[]::new);
}
