/*
 * Builds an organizer item from a landscape's info, deriving its name, title and thumbnail from
 * the id alone.
 */
package app.landscape.category.item;

import android.net.Uri;

import app.core.platform.landscape.showcase.ShowcaseLandscapeUtil;
import app.landscape.category.LandscapeItem;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/** Makes the item of a known landscape: titled by its name, with its thumbnail. */
public final class LandscapeItemFactory {
    public static final LandscapeItemFactory Companion = new LandscapeItemFactory();

    private LandscapeItemFactory() {
    }

    public LandscapeItem create(String categoryId, LandscapeInfo info) {
        String id = info.getId();
        LandscapeItem item = new LandscapeItem(categoryId, id);
        item.info = info;
        item.local = LandscapeInfo.isLocal(id);
        item.isNative = LandscapeInfo.isNative(id);
        item.name = Uri.parse(id).getLastPathSegment();
        item.title = item.name == null ? id : item.name.replaceFirst("\\.[^.]*$", "");
        item.hasTitle = true;
        item.isNew = info.isNew();
        // Native landscapes use their asset thumbnail and remote ones the showcase thumbnail of
        // their short id. Any other id, such as a local file, serves as its own thumbnail URL.
        if (item.isNative) {
            item.thumbnailUrl = NativeLandscapes.Companion.getThumbnailUrl(id);
        } else if (LandscapeInfo.isRemote(id)) {
            item.shortId = item.name;
            item.thumbnailUrl = ShowcaseLandscapeUtil.getThumbnailUrl(item.name);
        } else {
            item.thumbnailUrl = id;
        }
        return item;
    }
}
