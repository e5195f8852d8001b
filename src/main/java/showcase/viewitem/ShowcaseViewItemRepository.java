/*
 * Builds the showcase category rows and publishes them through resultData as an idle, loading,
 * success or error Resource. loadMore drives the loading: depending on the showcase repository's
 * state, it waits for a running load, reads the database first, or builds straight from the loaded
 * model, and each path leads to the prepare task. That task runs prepareResults on a background
 * thread, turning every group into a CategoryViewItem, sorting new ones first and inserting
 * banners. When it finishes, it refreshes landscape new flags on the main thread and publishes
 * success. A license change that flips the licensed state triggers a reload, since premium flags
 * depend on it.
 */
package showcase.viewitem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.Unit;

import app.core.data.Resource;
import app.lib.host.config.LicenseManager;
import app.lib.host.config.SettingsHolder;
import app.lib.host.config.Store;
import app.core.platform.landscape.showcase.ShowcaseLandscapeUtil;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;

import env.config.EnvFlags;

import rs.lib.mp.RsFlags;
import rs.lib.mp.Logger;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.task.ResultTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.thread.ThreadCheck;

import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.landscape.api.showcase.model.GroupModel;
import yo.lib.model.landscape.api.showcase.model.LocalGroupModel;
import yo.lib.model.landscape.api.showcase.model.ServerGroupModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;
import yo.lib.model.repository.YoRepository;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.lib.mp.gl.landscape.model.LandscapeViewInfo;

public final class ShowcaseViewItemRepository implements LandscapeRepository {
    /**
     * Shared instance used by createItem to build each LandscapeItem; it is created through the
     * marker constructor with null.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Starts idle. composeItemList treats idle as the signal to start the first load, and loadMore
     * refuses to start while the value is loading.
     */
    private final ObservableValue<Resource<List<CategoryViewItem>>> resultData = new ObservableValue<>(Resource.Companion.idle());
    /**
     * Last licensed state seen. onLicenseChange compares against it so only a real flip reloads,
     * and createItem clears landscape premium flags while it is true.
     */
    private boolean licensed;
    /**
     * Kept so dispose can remove this same instance from the license manager's onChange.
     */
    private final Function1<Object, Unit> licenseListener;
    /**
     * Last published rows, replaced by the prepare task when it finishes.
     */
    private List<CategoryViewItem> items;

    /**
     * The licensed state is read before the listener is registered, so the first change event
     * compares against the state at construction.
     */
    public ShowcaseViewItemRepository() {
        SettingsHolder settings = SettingsHolder.INSTANCE;
        licensed = settings.getLicenseManager().isLicensed();
        // Local listener whose invoke ignores its argument and calls onLicenseChange on this
        // repository.
        final class LicenseChangeListener extends Lambda implements Function1 {
            public final void handle(Object o) {
                ShowcaseViewItemRepository.this.onLicenseChange();
            }

            @Override
            public Object invoke(Object o) {
                handle(o);
                return Unit.INSTANCE;
            }

            LicenseChangeListener() {
                super(1);
            }
        }
        licenseListener = new LicenseChangeListener();
        items = new ArrayList<>();
        settings.getLicenseManager().onChange.add(licenseListener);
    }

    // Accessors for the listener classes of this package
    public static final Task accessCreatePrepareResultsTask(ShowcaseViewItemRepository repository) {
        return repository.createPrepareResultsTask();
    }

    public static final void accessHandleUpdateTaskFinished(ShowcaseViewItemRepository repository) {
        repository.handleUpdateTaskFinished();
    }

    // Inserts banner items after the first item and before the last one
    private final List<CategoryViewItem> addAds(List<CategoryViewItem> list) {
        // Banners go in only when ads are enabled, the no-ads flag is off, the store is not HUAWEI
        // and the environment has not disabled ads; otherwise the list comes back untouched. The
        // passed list is changed in place and also returned. Example with 5 rows: the first banner
        // goes to index 1, making 6 entries, then the second goes to index 5, ahead of the last
        // row, making 7.
        LicenseManager config = SettingsHolder.INSTANCE.getLicenseManager();
        if (config.isAdsEnabled() && !config.isNoAds() && SettingsHolder.store != Store.HUAWEI && !EnvFlags.adsDisabled) {
            int size = list.size();
            int valid = 1;
            // A single row gives [row, banner]. The second banner needs more than 3 entries after
            // the first insert, so at least 3 rows.
            if (size > 0) {
                list.add(1, createBannerItem("ca-app-pub-0000000000000000/0000000001"));
            }
            if (list.size() > 3) {
                list.add(list.size() - 1, createBannerItem("ca-app-pub-0000000000000000/0000000002"));
            }
            // Debug builds count rows with id "banner" and throw IllegalStateException when there
            // are more than two; in other builds valid stays 1.
            if (RsFlags.isDebug) {
                int count;
                if (list.isEmpty()) {
                    count = 0;
                } else {
                    Iterator<CategoryViewItem> iterator = list.iterator();
                    count = 0;
                    while (iterator.hasNext()) {
                        if (Intrinsics.areEqual(iterator.next().id, "banner") && ++count < 0) {
                            kotlin.collections.CollectionsKt.throwCountOverflow();
                        }
                    }
                }
                if (count > 2) {
                    valid = 0;
                }
            }
            if (valid == 0) {
                throw new IllegalStateException("Check failed.".toString());
            }
            return list;
        }
        return list;
    }

    /**
     * Maps one group to a category row. The row counts as new only when the group's local flag is
     * set and its local timestamp is younger than the threshold, and age is stored only in that
     * case.
     */
    private final CategoryViewItem createItem(GroupModel model) {
        String groupId = String.valueOf(model.getGroupId());
        ServerGroupModel serverModel = model.getServerModel();
        LocalGroupModel localModel = model.getLocalModel();
        CategoryViewItem item = new CategoryViewItem(groupId, Translator.translate(serverModel.name));
        item.isShowcase = true;
        item.isPremium = serverModel.isPremium();
        long age = System.currentTimeMillis() - localModel.getTimestamp();
        boolean isNew;
        if (age < getNewThresholdMillis() && localModel.isNew) {
            isNew = true;
        } else {
            isNew = false;
        }
        item.isNew = isNew;
        if (isNew) {
            item.age = age;
        }
        List<LandscapeItem> landscapes = new ArrayList<>();
        boolean hasPremium = SettingsHolder.INSTANCE.getSubscriptionManager().isSubscribed();
        int lastIndex = serverModel.landscapes.size() - 1;
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                int nextIndex = index + 1;
                ShowcaseLandscapeModel landscape = serverModel.landscapes.get(index);
                LandscapeItem landscapeItem = companion.createLandscapeItem(groupId, landscape);
                boolean isPremium;
                // A landscape with no premium flag of its own inherits the flag of a premium
                // group. One with its own flag uses that flag, and a null flag in a non-premium
                // group gives false.
                if (landscape.isPremium() != null || !item.isPremium) {
                    Boolean premium = landscape.isPremium();
                    if (premium == null ? true : !premium.booleanValue()) {
                        isPremium = false;
                    } else {
                        isPremium = true;
                    }
                } else {
                    isPremium = true;
                }
                landscapeItem.isPremium = isPremium;
                // The first landscape of each group, and every landscape for subscribed or
                // licensed users, is shown as not premium.
                if (index == 0 || hasPremium || licensed) {
                    landscapeItem.isPremium = false;
                }
                landscapes.add(landscapeItem);
                if (nextIndex > lastIndex) {
                    break;
                }
                index = nextIndex;
            }
        }
        item.items = landscapes;
        // hasMore is true from 3 landscapes up; an empty landscape list leaves items empty and
        // hasMore false.
        item.hasMore = landscapes.size() > 2;
        item.isSpecialCategory = Intrinsics.areEqual(groupId, "13");
        return item;
    }

    private final CategoryViewItem createBannerItem(String adUnitId) {
        CategoryViewItem item = new CategoryViewItem("banner", "");
        item.adUnitId = adUnitId;
        return item;
    }

    /**
     * Result task whose doRun fills the result list from prepareResults, which asserts a
     * background thread. Its doFinish refreshes landscape new flags, which asserts the main
     * thread, before swapping in the rows and publishing success.
     */
    private final Task createPrepareResultsTask() {
        return new ResultTask<List<CategoryViewItem>>() {
            private final List<CategoryViewItem> result = new ArrayList<>();

            @Override
            public List<CategoryViewItem> getResult() {
                return result;
            }

            @Override
            protected void doFinish(TaskEvent event) {
                Intrinsics.checkNotNullParameter(event, "e");
                ShowcaseViewItemRepository.this.updateCategoryLandscapes(getResult());
                // The logged count is that of the previous rows, since items is replaced on the
                // next line.
                Logger.info("ShowcaseViewItemRepository", Intrinsics.stringPlus("createPrepareResultsTask: finished. Item count ", ShowcaseViewItemRepository.this.items.size()));
                // items and the published value are the task's own result list; each call of this
                // method creates a new task with a new list.
                ShowcaseViewItemRepository.this.items = getResult();
                ShowcaseViewItemRepository.this.getResultData().setValue(Resource.Companion.success(ShowcaseViewItemRepository.this.items));
            }

            @Override
            public void doRun() {
                // Clearing first keeps a rerun of the same task from appending rows twice.
                getResult().clear();
                getResult().addAll(ShowcaseViewItemRepository.this.prepareResults());
            }
        };
    }

    /**
     * Premium flags in createItem depend on the licensed state, so a flip reloads through
     * loadMore, while a repeated event with the same state does nothing.
     */
    private final void onLicenseChange() {
        Logger.info("ShowcaseViewItemRepository", "onLicenseChange");
        boolean licensedNow = SettingsHolder.INSTANCE.getLicenseManager().isLicensed();
        if (licensedNow != licensed) {
            licensed = licensedNow;
            loadMore();
        }
    }

    /**
     * Reached once a showcase load or database read ends. With a loaded model, a new prepare task
     * rebuilds the rows; otherwise error(null) replaces the loading state, which lets a later
     * loadMore start again.
     */
    private final void handleUpdateTaskFinished() {
        boolean loaded = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel().isLoaded();
        Logger.info("ShowcaseViewItemRepository", Intrinsics.stringPlus("handleUpdateTaskFinished: ok=", Boolean.valueOf(loaded)));
        if (loaded) {
            items = new ArrayList<>();
        }
        if (!loaded) {
            resultData.setValue(Resource.Companion.error(null));
            return;
        }
        createPrepareResultsTask().start();
    }

    private final List<CategoryViewItem> prepareResults() {
        ThreadCheck.assertBackgroundThread();
        Logger.info("ShowcaseViewItemRepository", "prepareResults");
        long currentTimeMillis = System.currentTimeMillis();
        ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
        List<CategoryViewItem> list = new ArrayList<>(showcaseModel.getGroups().size());
        int lastIndex = showcaseModel.getGroups().size() - 1;
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                int nextIndex = index + 1;
                // index records the group's position in the model, which compareItems uses as the
                // tie-break.
                CategoryViewItem item = createItem((GroupModel) showcaseModel.getGroups().get(index));
                item.index = index;
                list.add(item);
                if (nextIndex > lastIndex) {
                    break;
                }
                index = nextIndex;
            }
        }
        // Example: groups A, B, C with only C new sort to C, A, B, while A and B keep model order
        // through their index values.
        kotlin.collections.CollectionsKt.sortWith(list, (first, second) -> compareItems(first, second));
        List<CategoryViewItem> rows = addAds(list);
        Logger.debug("ShowcaseViewItemRepository", Intrinsics.stringPlus("prepareResults: finished in ", Long.valueOf(System.currentTimeMillis() - currentTimeMillis)) + " ms");
        return rows;
    }

    // New items first, otherwise keep the original order
    private static final int compareItems(CategoryViewItem first, CategoryViewItem second) {
        // Returns -1 or 1 when exactly one row is new. Otherwise the index difference keeps model
        // order; indices are list positions, so the subtraction stays small.
        Intrinsics.checkNotNullParameter(first, "first");
        Intrinsics.checkNotNullParameter(second, "second");
        boolean firstNew = first.isNew;
        return firstNew && !second.isNew ? -1 : !firstNew && second.isNew ? 1 : first.index - second.index;
    }

    private final void updateCategoryLandscapes(List<CategoryViewItem> list) {
        // A landscape is marked new only inside a category that is not itself new, and only when
        // its LandscapeInfo exists, was stamped more recently than the threshold, and reports
        // isNew. Every other landscape gets false, so a new category never shows new badges on its
        // landscapes.
        ThreadCheck.assertMainThread();
        long startMillis = TimeUtil.currentTimeMillis();
        for (CategoryViewItem item : list) {
            for (LandscapeItem landscape : item.items) {
                LandscapeInfo info = LandscapeInfoCollection.get(landscape.landscapeId);
                boolean isUpdated;
                if (!item.isNew && info != null && System.currentTimeMillis() - info.getTimestamp() < getNewThresholdMillis()) {
                    isUpdated = true;
                } else {
                    isUpdated = false;
                }
                landscape.isNew = isUpdated;
                if (isUpdated && info != null) {
                    landscape.isNew = info.isNew();
                }
            }
        }
        Logger.debug("ShowcaseViewItemRepository", Intrinsics.stringPlus("updateCategoryLandscapes: finished in ", Long.valueOf(System.currentTimeMillis() - startMillis)) + " ms");
    }

    @Override
    public List<CategoryViewItem> composeItemList(List<CategoryViewItem> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        Logger.info("ShowcaseViewItemRepository", "composeItemList");
        Resource<List<CategoryViewItem>> result = resultData.getValue();
        // On success, the published rows, which already hold their banners, are appended to the
        // caller's list. On idle, the first load starts. Loading or error returns the list as
        // passed.
        if (result.isSuccess()) {
            List<CategoryViewItem> rows = result.getData();
            // A success with null data adds nothing to the list.
            if (rows != null) {
                int index = 0;
                int lastIndex = rows.size() - 1;
                if (lastIndex >= 0) {
                    while (true) {
                        int nextIndex = index + 1;
                        list.add(rows.get(index));
                        if (nextIndex > lastIndex) {
                            break;
                        }
                        index = nextIndex;
                    }
                }
            }
        } else if (result.isIdle()) {
            loadMore();
        }
        return list;
    }

    /**
     * Removing the listener stops the license manager from holding and calling back into this
     * repository after disposal.
     */
    public final void dispose() {
        SettingsHolder.INSTANCE.getLicenseManager().onChange.remove(licenseListener);
        resultData.dispose();
    }

    public final ObservableValue<Resource<List<CategoryViewItem>>> getResultData() {
        return resultData;
    }

    /**
     * Main-thread entry for loading. The state is set to loading before branching, so a second
     * call, or composeItemList during the load, does not start another one.
     */
    public final void loadMore() {
        Logger.info("ShowcaseViewItemRepository", "loadMore:");
        ThreadCheck.assertMainThread();
        if (resultData.getValue().isLoading()) {
            Logger.info("ShowcaseViewItemRepository", "loadMore: Already loading");
            return;
        }
        resultData.setValue(Resource.Companion.loading());
        LandscapeShowcaseRepository showcaseRepository = YoRepository.INSTANCE.getShowcaseRepository();
        // A showcase repository is required; null throws IllegalStateException.
        if (showcaseRepository == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        // A load is already running: wait once for its end, then handleUpdateTaskFinished chooses
        // between rebuilding and reporting an error.
        if (showcaseRepository.isShowcaseLoading()) {
            Logger.info("ShowcaseViewItemRepository", "loadMore: waiting for update task to finish");
            final class ShowcaseLoadFinishedListener extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((Task) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(Task task) {
                    ShowcaseViewItemRepository.this.handleUpdateTaskFinished();
                }

                ShowcaseLoadFinishedListener() {
                    super(1);
                }
            }
            showcaseRepository.onShowcaseLoadFinished.once(new ShowcaseLoadFinishedListener());
        } else if (showcaseRepository.getShowcaseModel().isLoaded()) {
            Logger.info("ShowcaseViewItemRepository", "loadMore: preparing result from cache");
            Task resultTask = createPrepareResultsTask();
            resultTask.onFinishSignal.once(new CacheReadyHandler(showcaseRepository, this));
            resultTask.start();
        } else {
            // Neither case applies: read the database, then LoadMoreListener checks the model
            // again and either builds from it or requests a full load.
            Logger.info("ShowcaseViewItemRepository", "loadMore: loading showcase from DB");
            showcaseRepository.readShowcaseDatabase();
            showcaseRepository.onReadShowcaseFinished.once(new LoadMoreListener(showcaseRepository, this));
        }
    }

    public final void saveItemNewFlag(CategoryViewItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Row ids are parsed as group ids. A non-numeric id such as a banner's "banner" raises
        // NumberFormatException, which is printed and otherwise ignored.
        ThreadCheck.assertMainThread();
        ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
        try {
            int parseInt = Integer.parseInt(item.id);
            Iterator<GroupModel> it = showcaseModel.getGroups().iterator();
            Object found;
            // Finds the first group whose id matches; with no match the method returns without
            // writing.
            do {
                if (!it.hasNext()) {
                    found = null;
                    break;
                }
                found = it.next();
            } while ((((GroupModel) found).getGroupId() == parseInt ? 1 : 0) == 0);
            GroupModel model = (GroupModel) found;
            if (model == null) {
                return;
            }
            // Copies the row's new flag and marks the group notified before the asynchronous write
            // persists it.
            model.getLocalModel().isNew = item.isNew;
            model.getLocalModel().isNotified = true;
            YoRepository.INSTANCE.getShowcaseRepository().writeGroupAsync(model);
            return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // 14 days
    private final long getNewThresholdMillis() {
        // Compared against millisecond ages in createItem and updateCategoryLandscapes: 14 × 24 ×
        // 3600 × 1000 gives this value.
        return 1209600000L;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a landscape row from a showcase model. The numeric id becomes the showcase id
         * string, from which the landscape id and thumbnail URL are derived. selected starts
         * false, and isSpecialCategory uses a case-insensitive compare with "13", the same
         * category id createItem checks.
         */
        public final LandscapeItem createLandscapeItem(String category, ShowcaseLandscapeModel landscapeModel) {
            Intrinsics.checkNotNullParameter(category, "category");
            Intrinsics.checkNotNullParameter(landscapeModel, "landscapeModel");
            String showcaseId = String.valueOf(landscapeModel.id);
            String landscapeId = ShowcaseLandscapeUtil.getLandscapeId(showcaseId);
            LandscapeItem item = new LandscapeItem(category, landscapeId);
            item.showcaseId = showcaseId;
            item.title = landscapeModel.getName();
            item.selected = false;
            item.thumbnailUrl = ShowcaseLandscapeUtil.getThumbnailUrl(showcaseId);
            item.downloads = landscapeModel.getDownloads();
            item.isSpecialCategory = StringsKt.equals("13", category, true);
            item.hasNightView = landscapeModel.hasView(LandscapeViewInfo.ID_NIGHT);
            return item;
        }

        /**
         * Called with null to create the shared companion field.
         */
        public Companion(DefaultConstructorMarker j_) {
            this();
        }
    }
}
