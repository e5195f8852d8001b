package showcase.viewitem;

import java.util.List;

import app.landscape.category.CategoryViewItem;

/** A source of organizer rows: it adds its categories to the list built so far and returns it. */
public interface LandscapeRepository {
    List<CategoryViewItem> composeItemList(List<CategoryViewItem> list);
}
