package app.landscape.category;

/**
 * A scroll of the organizer to an item of a category: vertically to the category's row first
 * (centred or at the bottom), then along the row.
 */
public class ScrollRequest {
    public final int categoryIndex;
    public final int itemIndex;
    public boolean scrollToCategory;
    public boolean center;
    public boolean immediate;
    public boolean highlight;
    public boolean smooth;

    public ScrollRequest(int categoryIndex, int itemIndex) {
        this.categoryIndex = categoryIndex;
        this.itemIndex = itemIndex;
    }

    @Override
    public String toString() {
        return categoryIndex + ":" + itemIndex;
    }
}
