/*
 * Builds the organizer's row of built-in landscapes: composeItemList makes one category with an
 * item for each registry id, appends it to the list passed in and returns that same list. The
 * params given to setParams decide whether the first item is flagged as default, and dispose
 * releases the change signal that listeners get from getOnItemChange.
 */
package showcase.viewitem;

import java.util.List;

import app.landscape.LandscapeOrganizerParams;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.ItemChange;
import app.landscape.category.item.NativeLandscapes;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;

/** The landscapes built into the app: the "native" row, a two-row grid. */
public final class NativeLandscapeRepository implements LandscapeRepository {
    private final Signal<ItemChange> onItemChange = new Signal<>();
    private LandscapeOrganizerParams params;

    public Signal<ItemChange> getOnItemChange() {
        return onItemChange;
    }

    public void setParams(LandscapeOrganizerParams params) {
        this.params = params;
    }

    /** Without a selected landscape, the first native one is the default. */
    @Override
    public List<CategoryViewItem> composeItemList(List<CategoryViewItem> list) {
        CategoryViewItem category = new CategoryViewItem("native", Translator.translate("Landscapes"));
        category.layoutType = 0;
        for (String id : NativeLandscapeRegistry.getIds()) {
            category.items.add(NativeLandscapes.Companion.createItem(id));
        }
        // The empty check keeps get(0) from throwing when the registry has no ids, and params
        // never set counts the same as no landscape selected.
        if (!category.items.isEmpty() && (params == null || params.getLandscapeId() == null)) {
            category.items.get(0).isDefault = true;
        }
        list.add(category);
        return list;
    }

    public void dispose() {
        onItemChange.dispose();
    }
}
