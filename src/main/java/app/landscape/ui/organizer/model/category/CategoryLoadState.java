package app.landscape.ui.organizer.model.category;

/** Whether the organizer's categories and its showcase rows are loaded. */
public final class CategoryLoadState {
    public final boolean loaded;
    public final boolean showcase;

    public CategoryLoadState(boolean loaded, boolean showcase) {
        this.loaded = loaded;
        this.showcase = showcase;
    }
}
