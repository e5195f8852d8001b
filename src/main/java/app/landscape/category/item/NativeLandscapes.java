package app.landscape.category.item;

import app.landscape.category.LandscapeItem;
import rs.lib.mp.locale.Translator;

/** The items of the landscapes built into the app, with thumbnails from the app's assets. */
public final class NativeLandscapes {
    public static final NativeLandscapes Companion = new NativeLandscapes();

    private NativeLandscapes() {
    }

    public String getThumbnailUrl(String landscapeId) {
        return "file:///android_asset/landscape/" + landscapeId + "/thumbnail.png";
    }

    /** A thumbnail that failed is loaded again. */
    public boolean needsRefresh(LandscapeItem item) {
        return item.failed;
    }

    /** "native.winter" is titled "Winter". */
    public LandscapeItem createItem(String landscapeId) {
        LandscapeItem item = new LandscapeItem("native", landscapeId);
        item.isNative = true;
        item.name = landscapeId.substring(landscapeId.indexOf('.') + 1);
        item.title = Translator.translate(Character.toUpperCase(item.name.charAt(0)) + item.name.substring(1));
        item.hasTitle = true;
        item.thumbnailUrl = getThumbnailUrl(landscapeId);
        return item;
    }
}
