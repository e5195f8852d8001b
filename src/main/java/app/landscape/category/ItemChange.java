package app.landscape.category;

/** A landscape that changed (or left) its category, at its position in the category's items. */
public final class ItemChange {
    public static final Companion Companion = new Companion();
    public final int position;
    public final LandscapeItem item;
    public final String sourceId;
    public final String targetId;
    public boolean updated = true;
    public boolean removed;
    /** The item replaces the one at its position. */
    public boolean replaceItem;

    public ItemChange(int position, LandscapeItem item, String sourceId, String targetId) {
        this.position = position;
        this.item = item;
        this.sourceId = sourceId;
        this.targetId = targetId;
    }

    public String getCategoryId() {
        return item.categoryId;
    }

    /** Builds changes. */
    public static final class Companion {
        private Companion() {
        }

        public ItemChange update(int position, LandscapeItem item) {
            return new ItemChange(position, item, null, null);
        }
    }
}
