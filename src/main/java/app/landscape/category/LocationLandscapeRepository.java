package app.landscape.category;

import java.util.List;

import app.landscape.category.item.LandscapeItemFactory;
import showcase.viewitem.LandscapeRepository;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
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
        category.items.add(landscape != null ? LandscapeItemFactory.Companion.create("location", landscape) : new LandscapeItem("location", id));
        list.add(category);
        return list;
    }
}
