package app.landscape.category;

/**
 * What happened to a category: its items changed (its row is bound again), it became empty (and
 * left the list), or its row is to be drawn again.
 */
public class CategoryState {
    public final String categoryId;
    public boolean changed;
    public boolean empty;
    public boolean invalidate;
    public boolean loading;
    public boolean highlighted;
    /** The index of the selected item, -1 for none. */
    public int selectedIndex = -1;

    public CategoryState(String categoryId) {
        this.categoryId = categoryId;
    }
}
