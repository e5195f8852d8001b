package showcase.viewitem;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.landscape.LandscapeOrganizerParams;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.ItemChange;
import app.landscape.category.LandscapeItem;
import app.landscape.category.item.LandscapeItemFactory;
import lib.core.LibContext;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/**
 * The user's own landscapes ("author"), one file each in the app's landscape folder. The row offers
 * restore and add, and starts loading: its items are read from the folder on a worker thread.
 */
public class AuthorLandscapeRepository implements LandscapeRepository {
    public static final AuthorLandscapeRepository companion = new AuthorLandscapeRepository("author", "landscape/author", "My landscapes");
    private final Signal<ItemChange> onItemChange = new Signal<>();
    private final List<LandscapeItem> items = new CopyOnWriteArrayList<>();
    private final String categoryId;
    private final String folderName;
    private final String title;
    private boolean selectable = true;

    protected AuthorLandscapeRepository(String categoryId, String folderName, String title) {
        this.categoryId = categoryId;
        this.folderName = folderName;
        this.title = title;
    }

    /** Deletes the landscape through its category's repository and tells the callback whether it went. */
    public static void delete(LandscapeItem item, Function1<? super Boolean, Unit> callback) {
        AuthorLandscapeRepository repository = "recent".equals(item.categoryId) ? ImportedLandscapeRepository.companion : companion;
        callback.invoke(repository.removeItem(item));
    }

    public File getFolder() {
        return new File(LibContext.getInstance().getContext().getFilesDir(), folderName);
    }

    public Signal<ItemChange> getOnItemChange() {
        return onItemChange;
    }

    /** A selection-only organizer offers no action mode on these landscapes. */
    public void setParams(LandscapeOrganizerParams params) {
        selectable = !params.selectionOnly;
    }

    /** Reads the folder and each new landscape's manifest (on a worker thread). */
    public List<LandscapeItem> loadItems() {
        File[] files = getFolder().listFiles();
        List<LandscapeItem> list = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            String id = Uri.fromFile(file).toString();
            LandscapeInfo info = LandscapeInfoCollection.get(id);
            if (info == null) {
                try {
                    new LandscapeManifestLoadTask(id).doRun();
                } catch (IllegalStateException e) {
                    // a file whose manifest can't be read is listed without one
                }
                info = LandscapeInfoCollection.getOrCreate(id);
                info.setTimestamp(file.lastModified());
            }
            LandscapeItem item = LandscapeItemFactory.Companion.create(categoryId, info);
            item.selectable = selectable;
            list.add(item);
        }
        items.clear();
        items.addAll(list);
        return list;
    }

    public void fillCategory(CategoryViewItem category) {
        category.items = new ArrayList<>(items);
    }

    public List<LandscapeItem> getItems() {
        return items;
    }

    public boolean contains(String landscapeId) {
        return findItem(landscapeId) != null;
    }

    public LandscapeItem findItem(String landscapeId) {
        for (LandscapeItem item : items) {
            if (item.landscapeId.equals(landscapeId)) {
                return item;
            }
        }
        return null;
    }

    /** Deletes the landscape's file; a known item leaves the list with a removal change. */
    public boolean removeItem(LandscapeItem item) {
        boolean deleted = new File(String.valueOf(Uri.parse(item.landscapeId).getPath())).delete();
        LandscapeItem own = findItem(item.landscapeId);
        if (own != null) {
            int index = items.indexOf(own);
            items.remove(own);
            ItemChange change = new ItemChange(index, own, own.landscapeId, null);
            change.updated = false;
            change.removed = true;
            onItemChange.dispatch(change);
        }
        return deleted;
    }

    @Override
    public List<CategoryViewItem> composeItemList(List<CategoryViewItem> list) {
        CategoryViewItem category = new CategoryViewItem(categoryId, Translator.translate(title));
        category.loading = true;
        category.actionsVisible = category.canAdd = category.canRestore = this == companion;
        list.add(category);
        return list;
    }
}
