/*
 * Appends a "location" row with one landscape to the given list, but only when location info is
 * set and names a landscape id; otherwise the list comes back untouched. The item is built to fit
 * the id, then filed under the row and retitled from the showcase.
 */
package app.landscape.category;

import java.util.List;

import app.core.platform.landscape.showcase.ShowcaseLandscapeUtil;
import app.landscape.category.item.LandscapeItemFactory;
import app.landscape.category.item.NativeLandscapes;
import showcase.viewitem.LandscapeRepository;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.lib.model.landscape.api.showcase.model.GroupModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeModel;
import yo.lib.model.repository.YoRepository;
import yo.lib.mp.model.location.LocationInfo;

/** The landscape of the organizer's location, in a row named after it, when the location has its own. */
public final class LocationLandscapeRepository implements LandscapeRepository {
    private LocationInfo info;

    public void setLocationInfo(LocationInfo info) {
        this.info = info;
    }

    @Override
    public List<CategoryViewItem> composeItemList(List<CategoryViewItem> list) {
        String id = info == null ? null : info.getLandscapeId();
        if (id == null) {
            return list;
        }
        CategoryViewItem category = new CategoryViewItem("location", info.getName());
        LandscapeInfo landscape = LandscapeInfoCollection.get(id);
        // A native id gets its built-in title ("native.winter" becomes "Winter"), a known
        // landscape its file name, and an unknown id a bare untitled item.
        LandscapeItem item = LandscapeInfo.isNative(id) ? NativeLandscapes.Companion.createItem(id)
                : landscape != null ? LandscapeItemFactory.Companion.create("location", landscape) : new LandscapeItem("location", id);
        // The native builder files its item under "native", so the category must be set again
        // here.
        item.categoryId = "location";
        // Titled as in its own row: a showcase landscape by its showcase name.
        for (GroupModel group : YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel().getGroups()) {
            for (ShowcaseLandscapeModel model : group.getServerModel().landscapes) {
                // The loops never break, so if several showcase entries map to the id, the last
                // one's name wins.
                if (ShowcaseLandscapeUtil.getLandscapeId(model.id).equals(id)) item.title = model.getName();
            }
        }
        category.items.add(item);
        list.add(category);
        return list;
    }
}
