package showcase.viewitem;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.core.platform.landscape.showcase.ShowcaseLandscapeUtil;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;
import rs.lib.mp.locale.Translator;
import yo.lib.model.landscape.api.showcase.model.GroupModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeModel;
import yo.lib.model.repository.YoRepository;

/**
 * The random landscape ("#random"): a new showcase landscape every day. Its row holds one item that
 * shows the day's pick.
 */
public final class RandomLandscapeViewItemProvider implements LandscapeRepository {
    private boolean randomSelected;

    public void setRandomSelected(boolean selected) {
        randomSelected = selected;
    }

    /** The day's landscape among the showcase's, or null before the showcase is known. */
    public String nextLandscapeId() {
        List<String> ids = new ArrayList<>();
        for (GroupModel group : YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel().getGroups()) {
            for (ShowcaseLandscapeModel landscape : group.getServerModel().landscapes) {
                ids.add(ShowcaseLandscapeUtil.getLandscapeId(landscape.id));
            }
        }
        return pick(ids);
    }

    /** The day's one of the choices, or null when there are none. */
    public static <T> T pick(List<T> choices) {
        return choices.isEmpty() ? null : choices.get((int) (System.currentTimeMillis() / 86400000L % choices.size()));
    }

    public void fillCategory(CategoryViewItem category) {
        LandscapeItem item = new LandscapeItem("random", "#random");
        String id = nextLandscapeId();
        if (id != null) {
            item.shortId = Uri.parse(id).getLastPathSegment();
            item.thumbnailUrl = ShowcaseLandscapeUtil.getThumbnailUrl(item.shortId);
        }
        item.title = Translator.translate("Random landscape");
        item.selected = randomSelected;
        List<LandscapeItem> items = new ArrayList<>();
        items.add(item);
        category.items = items;
    }

    @Override
    public List<CategoryViewItem> composeItemList(List<CategoryViewItem> list) {
        CategoryViewItem category = new CategoryViewItem("random", Translator.translate("Random landscape"));
        fillCategory(category);
        list.add(category);
        return list;
    }
}
