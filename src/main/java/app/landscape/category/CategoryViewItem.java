package app.landscape.category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row of the organizer: a category with its landscapes, how the row lays them out and the
 * flags of its header. It is parcelled whole, as a serializable.
 */
public class CategoryViewItem implements SerialParcelable, Cloneable {
    private static final List<String> ORDER = Arrays.asList("native", "create_landscape", "location", "random", "author", "recent");
    public String id;
    public String title;
    public String tag;
    public String adUnitId;
    public List<LandscapeItem> items = new ArrayList<>();
    /** 0: a two-row grid, 1: a single row. */
    public int layoutType = 1;
    public int index;
    public long age;
    public boolean ready = true;
    public boolean hasMore;
    public boolean isNew;
    public boolean actionsVisible;
    public boolean showLink;
    public boolean isStub;
    public boolean needsUpdate;
    public boolean showThumbnails = true;
    public boolean loading;
    public boolean landscapeLayout;
    public boolean canAdd;
    public boolean canRestore;
    public boolean temporary;
    public boolean isShowcase;
    public boolean isPremium;
    public boolean isSpecialCategory;
    public boolean locked;

    public CategoryViewItem(String id, String title) {
        this.id = id;
        this.title = title;
        this.tag = id;
    }

    /** The row's place in the list: the app's own categories first, the showcase after them. */
    public int getOrder() {
        int order = ORDER.indexOf(id);
        return order == -1 ? ORDER.size() : order;
    }

    /** A copy with its own list of the same items. */
    public CategoryViewItem copy() {
        try {
            CategoryViewItem copy = (CategoryViewItem) clone();
            copy.items = new ArrayList<>(items);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return id + items;
    }

    public static final Creator<CategoryViewItem> CREATOR = new SerialCreator<>(CategoryViewItem[]::new);
}
