/*
 * Builds the ordered list of landscape category rows that the UI observes, drawing on several
 * repositories registered under string ids. The constructor fixes the order of the visible
 * repositories, and loadItems walks that order. Each repository receives the list built so far and
 * returns the list passed to the next one. The rows are shared through categoryMap (id to row) and
 * the observable categories list. After a reload, a CategoryState for one category is posted on
 * state. Showcase results are merged in as temporary rows, and item changes from repositories are
 * passed on through landscapeChanges. organizerParams is read without a null check when the create
 * row is built and when the recent row is refreshed, so applyOrganizerParams must come first.
 */
package app.landscape.category;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.core.data.Resource;
import app.core.platform.landscape.showcase.ShowcaseLandscapeUtil;
import app.landscape.LandscapeOrganizerParams;
import app.landscape.category.lifecycle.LiveValue;
import showcase.viewitem.AuthorLandscapeRepository;
import showcase.viewitem.ImportedLandscapeRepository;
import showcase.viewitem.LandscapeRepository;
import showcase.viewitem.NativeLandscapeRepository;
import showcase.viewitem.RandomLandscapeViewItemProvider;
import showcase.viewitem.ShowcaseViewItemRepository;

import rs.lib.mp.BuildFlags;
import rs.lib.mp.RsFlags;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Logger;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.task.WorkerTask;
import rs.lib.mp.thread.ThreadCheck;

import android.net.Uri;
import yo.lib.mp.model.location.LocationInfo;

/**
 * Manages the categorized showcase data.
 * Works with the categorized repositories.
 */
public final class LandscapeCategoryManager {
	/**
	 * Stays null until loadItems or the first merge sets it. addRecentCategory and
	 * findLandscapeWhere throw while it is still null; mergeCategories treats null as an empty
	 * list.
	 */
	private final ObservableValue<List<CategoryViewItem>> categories = new ObservableValue<>(null);
	/**
	 * Listens to the showcase repository's result data. Loading results are ignored and null data
	 * counts as an empty list.
	 */
	private final Function1<Resource<List<CategoryViewItem>>, Unit> onCategoriesLoaded = new Function1<Resource<List<CategoryViewItem>>, Unit>() {

		public final void handleLoaded(Resource<List<CategoryViewItem>> result) {
			if (result == null) throw new IllegalStateException("Required value was null.".toString());
			if (result.isLoading()) return;

			List<CategoryViewItem> categoryViewItems = result.getData();
			List<CategoryViewItem> value;
			if (categoryViewItems != null) {
				value = categoryViewItems;
			} else {
				value = CollectionsKt.emptyList();
			}
			// With 5 rows already present, an empty result leaves them as they are. While
			// categories is still null, an empty result passes through, and the merge sets an
			// empty, non-null list.
			if (value.isEmpty() && LandscapeCategoryManager.this.getCategories().getValue() != null) {
				// an empty result does not replace categories that are already present
				return;
			}
			LandscapeCategoryManager.this.mergeCategories(value);
		}

		@Override
		public Unit invoke(Resource<List<CategoryViewItem>> result) {
			handleLoaded(result);
			return Unit.INSTANCE;
		}
	};
	/**
	 * Handles author repository changes in a fixed order: first a matching change for the native
	 * row, then removal from the category's items, then the original change. Listeners of the
	 * original change therefore see rows that are already updated.
	 */
	@NonNull
	private final Function1<ItemChange, Unit> onAuthorChanged = new Function1<ItemChange, Unit>() {
		public final void handleAuthorChange(ItemChange change) {
			if (change == null) throw new IllegalStateException("Required value was null.".toString());
			LandscapeCategoryManager.this.updateNativeLandscapeItem(change);
			dropRemovedItem(change);
			landscapeChanges.dispatch(change);
		}

		@Override
		public Unit invoke(ItemChange change) {
			handleAuthorChange(change);
			return Unit.INSTANCE;
		}
	};
	/**
	 * Handles imported repository changes with the same three steps, in the same order, as the
	 * author listener.
	 */
	@NonNull
	private final Function1<ItemChange, Unit> onImportedChanged = new Function1<ItemChange, Unit>() {
		public final void handleImportedChange(ItemChange change) {
			if (change == null) throw new IllegalStateException("Required value was null.".toString());
			LandscapeCategoryManager.this.updateNativeLandscapeItem(change);
			dropRemovedItem(change);
			landscapeChanges.dispatch(change);
		}

		@Override
		public Unit invoke(ItemChange change) {
			handleImportedChange(change);
			return Unit.INSTANCE;
		}
	};
	/**
	 * Attached to the native repository. It only forwards the change, with no native-row lookup or
	 * item removal.
	 */
	@NonNull
	private final Function1<ItemChange, Unit> onRecentChanged = new Function1<ItemChange, Unit>() {
		public final void handleRecentChange(ItemChange change) {
			if (change == null) throw new IllegalStateException("Required value was null.".toString());
			landscapeChanges.dispatch(change);
		}

		@Override
		public Unit invoke(ItemChange change) {
			handleRecentChange(change);
			return Unit.INSTANCE;
		}
	};
	/**
	 * For example, clientTag "Main" gives "Main::ViewItemRepository".
	 */
	private final String logTag;
	/**
	 * Row by id. loadItems fills it for every row except "banner", and so do mergeCategories and
	 * addRecentCategory. A reload that finds its category empty removes the entry, and
	 * getCategoryMap hands out this same instance.
	 */
	private final Map<String, CategoryViewItem> categoryMap = new HashMap<>();
	private final MutableLiveData<CategoryState> state = new LiveValue<>();
	/**
	 * Holds every registered repository, visible or not, so getRepository can reach even those
	 * that compose no rows.
	 */
	private final Map<String, LandscapeRepository> repositories = new HashMap<>();
	/**
	 * Holds the visible repository ids in composition order. It can also hold "create_landscape",
	 * which has no repository and only marks where the create row goes.
	 */
	private final List<String> repositoryOrder = new ArrayList<>();
	@NonNull
	public Signal<ItemChange> landscapeChanges = new Signal<>();
	/**
	 * Null until applyOrganizerParams is called.
	 */
	private LandscapeOrganizerParams organizerParams;

	/**
	 * Registration order is composition order. A full build gives native, create_landscape,
	 * location, random, author, imported, showcaseRepo. In limited mode only native, location and
	 * showcaseRepo compose rows.
	 */
	public LandscapeCategoryManager(@NonNull String clientTag) {
		this.logTag = clientTag + "::ViewItemRepository";
		ThreadCheck.check();
		NativeLandscapeRepository nativeRepository = new NativeLandscapeRepository();
		registerRepository("NativeLandscapeRepository", nativeRepository, true);
		nativeRepository.getOnItemChange().add(onRecentChanged);
		if (!BuildFlags.limitedMode) {
			// This key is never registered as a repository, so loadItems takes its null-repository
			// branch for it.
			repositoryOrder.add("create_landscape");
		}
		registerRepository("LocationLandscapeRepository", new LocationLandscapeRepository(), true);
		registerRepository("RandomLandscapeViewItemProvider", new RandomLandscapeViewItemProvider(), !BuildFlags.limitedMode);
		// Author and imported use companion instances. Their listeners are added here and removed
		// in dispose.
		registerRepository("AuthorLandscapeRepository", AuthorLandscapeRepository.companion, !BuildFlags.limitedMode);
        AuthorLandscapeRepository.companion.getOnItemChange().add(onAuthorChanged);
        registerRepository("ImportedLandscapeRepository", ImportedLandscapeRepository.companion, !BuildFlags.limitedMode);
        ImportedLandscapeRepository.companion.getOnItemChange().add(onImportedChanged);
		ShowcaseViewItemRepository showcaseViewItemRepository = new ShowcaseViewItemRepository();
		registerRepository("showcaseRepo", showcaseViewItemRepository, true);
		showcaseViewItemRepository.getResultData().add(onCategoriesLoaded);
	}

	/**
	 * Compares the first item's thumbnailUrl before and after the provider refills the row. A
	 * changed state is posted only if it differs, for example "a" then "b" posts and "a" then "a"
	 * posts nothing. The "random" row must exist and hold at least one item both before and after
	 * the refill, or items.get(0) throws.
	 */
	private final void reloadRandomCategory() {
		CategoryViewItem randomCategory = categoryMap.get("random");
		if (randomCategory == null) throw new IllegalStateException("Required value was null.".toString());
		CategoryViewItem c = randomCategory;

		// find if containing new landscape
		String oldLandscapeId = c.items.get(0).thumbnailUrl;

		// provide
		RandomLandscapeViewItemProvider provider = getRepository("RandomLandscapeViewItemProvider");
		if (provider == null) throw new IllegalStateException("Required value was null.".toString());
		provider.fillCategory(c);

		// check
		String newLandscapeId = c.items.get(0).thumbnailUrl;
		boolean changed = !Intrinsics.areEqual(newLandscapeId, oldLandscapeId);
		if (changed) {
			CategoryState s = new CategoryState("random");
			s.changed = true;
			state.setValue(s);
		}
	}

	/**
	 * Does nothing if "recent" exists. In limited mode it returns before the row is registered or
	 * shown. Otherwise the row is marked loading, mapped, appended, sorted and republished, which
	 * requires categories to be non-null.
	 */
	private final void addRecentCategory() {
		if (getCategory("recent") != null) return;
		CategoryViewItem category = new CategoryViewItem("recent", Translator.translate("Recent"));
		category.items.clear();
		boolean load = !BuildFlags.limitedMode;
		if (load) {
			category.loading = true;
		}
		if (!load) {
			return;
		}
		categoryMap.put(category.id, category);
		List<CategoryViewItem> list = categories.getValue();
		if (list == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		list.add(category);
		// Sorting puts the new row at its place by getOrder instead of leaving it at the end.
		CollectionsKt.sortWith(list, (cat1,cat2)->compareCategories(cat1,cat2));
		categories.setValue(list);
	}

	/**
	 * Gives ascending getOrder; orders 3 and 1 return 2, so the second row sorts first.
	 */
	private static final int compareCategories(CategoryViewItem cat1, CategoryViewItem cat2) {
		Intrinsics.checkNotNullParameter(cat1, "cat1");
		Intrinsics.checkNotNullParameter(cat2, "cat2");
		return cat1.getOrder() - cat2.getOrder();
	}

	/**
	 * Starts reloading items on a task.
	 * On finish,
	 * 1) updates the viewItems state for the category <code>category</code>
	 * 2) posts the new category state
	 */
	private final Task startReloadTask(final String category) {
		// A missing row throws in debug builds. Elsewhere it is reported and null is returned, so
		// no task runs.
		CategoryViewItem cat = getCategory(category);
		if (RsFlags.isDebug && cat == null) {
			throw new IllegalStateException("Category item missing".toString());
		} else if (cat == null) {
			ErrorReporter.instance.report(new IllegalStateException(("Category item missing")));
			return null;
		}
		final CategoryViewItem viewItem = cat;
		// doRun only computes loadedState, and doFinish applies it to the row, the map and state.
		// If loadItems returned null for an unsupported category, loadedState stays null and
		// doFinish changes nothing.
		WorkerTask t = new WorkerTask() {
			private CategoryState loadedState;

			@Override
			public void doRun() {
				Logger.i(LandscapeCategoryManager.this.logTag, "startReloadTask: doRun");
				List<LandscapeItem> items = loadCategoryItems(category);
				if (items == null) return;
				Logger.i(LandscapeCategoryManager.this.logTag, "startReloadTask: " + items.size() + " items loaded in category " + category);
				CategoryState state = new CategoryState(category);
				// emptiness is ignored for the "author" category
				if( !"author".equals(viewItem.id)){
					state.empty = items.isEmpty();
				}
				if (!state.empty) {
					state.changed = true;
				}
				loadedState = state;
			}

			@Override
			protected void doFinish(TaskEvent e) {
				Intrinsics.checkNotNullParameter(e, "e");
				CategoryState s = loadedState;
				if (s == null) return;
				CategoryViewItem cat = viewItem;
				cat.loading = false;
				updateCategoryViewItem(cat);
				// Computed after updateCategoryViewItem refilled the items; 3 or more items gives
				// true.
				cat.hasMore = cat.items.size() > 2;
				// The row leaves both the map and the list. The list is not republished here, and
				// observers learn of the removal from the posted state.
				if (s.empty) {
					CategoryViewItem viewItem = LandscapeCategoryManager.this.categoryMap.remove(category);
					// if deleted, remove also from categories
					if (viewItem != null) {
						List<CategoryViewItem> list = LandscapeCategoryManager.this.getCategories().getValue();
						if (list != null) {
							list.remove(viewItem);
						}
					}
				}
				LandscapeCategoryManager.this.state.setValue(s);
			}
		};
		t.start();
		return t;
	}

	/**
	 * Refills a row from its repository, and only "author" and "recent" are handled. Other ids are
	 * reported and the row is left unchanged.
	 */
	private final void updateCategoryViewItem(CategoryViewItem item) {
		ThreadCheck.check();
		Logger.i(logTag, Intrinsics.stringPlus("updateCategoryViewItem: ", item.id));
		String categoryId = item.id;
		if (Intrinsics.areEqual(categoryId, "author")) {
			AuthorLandscapeRepository authorRepo = getRepository("AuthorLandscapeRepository");
			if (authorRepo != null) {
				authorRepo.fillCategory(item);
			}
		} else if (Intrinsics.areEqual(categoryId, "recent")) {
			ImportedLandscapeRepository repo = getRepository("ImportedLandscapeRepository");
			if (repo == null) throw new IllegalStateException("Required value was null.".toString());
			// An empty imported repository leaves the row's current items as they are, and no
			// highlight is applied.
			if (repo.getItems().isEmpty()) {
				// no data so far
				return;
			}
			repo.fillCategory(item);
			LandscapeItem landscapeItem = null;
			// The first item whose landscapeId equals the highlighted id gets highlighted=true. If
			// none match, nothing is marked.
			if (organizerParams.getHighlightedLandscapeId() != null) {
				Iterator<LandscapeItem> iterator = item.items.iterator();
				while (iterator.hasNext()) {
					LandscapeItem i = iterator.next();
					String landscapeId = i.landscapeId;
					if (Intrinsics.areEqual(landscapeId, organizerParams.getHighlightedLandscapeId())) {
						landscapeItem = i;
						break;
					}
				}
				LandscapeItem itemToHighlight;
				if (landscapeItem == null) return;
				itemToHighlight = landscapeItem;
				itemToHighlight.highlighted = true;
			}
		} else {
			String message = Intrinsics.stringPlus("reloadCategoryItems NOT implemented for ", item.id);
			ErrorReporter.instance.report(new Exception(message));
		}
	}

	/** A landscape that left its repository leaves its category's items too, before the rows hear of it. */
	private void dropRemovedItem(ItemChange change) {
		// Applies only to removals whose category id has a row. It drops every item with the
		// removed landscapeId and relies on each item's landscapeId being non-null for the equals
		// call.
		CategoryViewItem category = change.removed ? categoryMap.get(change.getCategoryId()) : null;
		if (category != null) category.items.removeIf(item -> item.landscapeId.equals(change.item.landscapeId));
	}

	/**
	 * Finds the first native item in the "native" row with the changed landscapeId. It then
	 * dispatches a new change carrying that index, the row's own item, and the original source and
	 * target ids. For a native row [a, x] and a change for x, the index is 1. With no native row
	 * or no match, nothing is dispatched.
	 */
	private final void updateNativeLandscapeItem(ItemChange change) {
		LandscapeItem linfo = change.item;

		CategoryViewItem nativeCategory = getCategoryMap().get("native");
		if (nativeCategory == null) return;
		int itemIndex = -1;
		Iterator<LandscapeItem> iterator = nativeCategory.items.iterator();
		nativeItemLoop:
		for(int index = 0; iterator.hasNext(); index++) {
			LandscapeItem i = iterator.next();
			boolean tmp = i.isNative && Intrinsics.areEqual(i.landscapeId, linfo.landscapeId);
			if (tmp) {
				itemIndex = index;
				break nativeItemLoop;
			}
		}
		if (itemIndex == -1) {
			// the item is not in the native category
			return;
		}
		LandscapeItem existingView = nativeCategory.items.get(itemIndex);
		ItemChange c = new ItemChange(itemIndex, existingView, change.sourceId, change.targetId);
		landscapeChanges.dispatch(c);
	}

	/**
	 * A repeated id replaces the stored repository and, if visible, appends the id to the order a
	 * second time.
	 */
	private final void registerRepository(String id, LandscapeRepository repo, boolean visible) {
		repositories.put(id, repo);
		if (visible) {
			repositoryOrder.add(id);
		}
	}

	/**
	 * Creates the view item for a random landscape.
	 */
	@NonNull
	private final LandscapeItem createRandomLandscapeItem(String landscapeId) {
		// shortId is the last path segment of landscapeId parsed as a Uri, so ".../landscape/abc"
		// gives "abc"; the thumbnail URL is built from it.
		LandscapeItem randomLandscape = new LandscapeItem("random", landscapeId);
		String shortId = Uri.parse(landscapeId).getLastPathSegment();
		randomLandscape.thumbnailUrl = ShowcaseLandscapeUtil.getThumbnailUrl(shortId);
		randomLandscape.visible = false;
		randomLandscape.shortId = shortId;
		return randomLandscape;
	}

	/**
	 * Returns the first item with an equal landscapeId for which condition is also true, or null.
	 * Intrinsics.areEqual lets either id be null.
	 */
	private final LandscapeItem findLandscapeItem(List<? extends LandscapeItem> list,
												  String landscapeId,
												  Function1<? super LandscapeItem, Boolean> condition) {
		Iterator<? extends LandscapeItem> iterator = list.iterator();
		Object value;
		while (iterator.hasNext()) {
			value = iterator.next();
			LandscapeItem item = (LandscapeItem)value;
			if (!Intrinsics.areEqual(item.landscapeId, landscapeId) || !condition.invoke(item).booleanValue()) continue;
			return item;
		}
		value = null;
		return (LandscapeItem)value;
	}

	/**
	 * The cast is unchecked, so a wrong target type fails at the caller's assignment, not here. An
	 * unknown id gives null.
	 */
	private final <T> T getRepository(String id) {
		//noinspection unchecked
		return (T)repositories.get(id);
	}

	/**
	 * Keeps the current non-temporary rows in order and drops the temporary rows from the last
	 * merge. It then appends every loaded row, marked temporary, and publishes a new list. For
	 * example, [native, recent, showA*] merged with [showB] gives [native, recent, showB*].
	 */
	private final void mergeCategories(List<CategoryViewItem> source) {
		List<CategoryViewItem> sourceViewItems = categories.getValue();
		List<CategoryViewItem> current = sourceViewItems != null ? sourceViewItems : CollectionsKt.emptyList();
		List<CategoryViewItem> result = new ArrayList<>(source.size() + 5);
		for (CategoryViewItem item: current) {
			if (!item.temporary) {
				result.add(item);
			}
		}
		Iterator<CategoryViewItem> iterator = source.iterator();
		while (iterator.hasNext()) {
			CategoryViewItem loaded = iterator.next();
			// A loaded category replaces the map entry with the same id and is appended after the
			// kept ones; the next merge replaces it.
			loaded.temporary = true;
			categoryMap.put(loaded.id, loaded);
			result.add(loaded);
		}
		categories.setValue(result);
	}

	/**
	 * Loads the items of the given category, null if the category is not supported.
	 */
	@Nullable
	private final List<LandscapeItem> loadCategoryItems(String category) {
		// "author" and "recent" load from their repositories, and a missing repository throws. Any
		// other id is reported and gives null, so the task posts no state.
		Logger.i(logTag, Intrinsics.stringPlus("loadCategoryItems: ", category));
		if (Intrinsics.areEqual(category, "author")) {
			AuthorLandscapeRepository repo = getRepository("AuthorLandscapeRepository");
			if (repo == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}
			return repo.loadItems();
		} else if (Intrinsics.areEqual(category, "recent")) {
			ImportedLandscapeRepository repo = getRepository("ImportedLandscapeRepository");
			if (repo == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}
			return repo.loadItems();
		} else {
			String message = Intrinsics.stringPlus("loadCategoryItems NOT implemented for ", category);
			ErrorReporter.instance.report(new Exception(message));
			return null;
		}
	}

	/**
	 * Each repository's returned list is copied into a fresh ArrayList, so later add calls work
	 * whatever list type composeItemList returns. Reload tasks start before the new list is
	 * published.
	 */
	public final void loadItems() {
		ThreadCheck.check();
		long now = System.currentTimeMillis();
		List<CategoryViewItem> categories = new ArrayList<>();
		Iterator<String> iterator = repositoryOrder.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			LandscapeRepository repository = this.repositories.get(key);
			if (repository != null) {
				List<CategoryViewItem> received = repository.composeItemList(categories);
				categories = new ArrayList<>(received);
			}
			if (repository == null && Intrinsics.areEqual(key, "create_landscape")) {
				// The create row is added only when the params don't hide it; organizerParams must
				// already be set here.
				if (!organizerParams.hideCreateLandscape) {
					CategoryViewItem createView = new CategoryViewItem(key, "Create landscape from your photo");
					categories.add(createView);
				}
			}
		}
		Iterator<CategoryViewItem> categoryIterator = categories.iterator();
		while (categoryIterator.hasNext()) {
			CategoryViewItem next = categoryIterator.next();
			CategoryViewItem item = next;
			// A "banner" row stays in the list but is not mapped, so getCategory("banner") returns
			// null.
			if (!Intrinsics.areEqual("banner", item.id)) {
				categoryMap.put(item.id, item);
			}
			boolean data;
			// A loading row always reloads. An author row that is not loading reloads only if one
			// of its items is local, and other rows that are not loading don't reload. For
			// example, "native" not loading gives no reload.
			if (!item.loading) {
				if (Intrinsics.areEqual("author", item.id)) {
					// look for local items
					boolean found = false;
					Iterator<LandscapeItem> itemIterator = item.items.iterator();
					while (itemIterator.hasNext()) {
						LandscapeItem i = itemIterator.next();
						if (i.local) {
							found = true;
							break;
						}
					}
					data = found;
				} else {
					data = false;
				}
			} else {
				data = true;
			}
			if (data) {
				// reload categories that are loading or hold local author items
				reloadCategoryItems(item.id);
			}
		}
		Logger.i(logTag, "loadItems: finished in " + (System.currentTimeMillis() - now) + " ms");
		this.categories.setValue(categories);
	}


    /**
     * items is used only for the count in the log, and the whole category is reloaded.
     */
    public final void onLandscapesDeleted(String category, List<? extends LandscapeItem> items) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(items, "items");
        Logger.i(logTag, "onLandscapesDeletedFromCategory: cat=" + category + ", count=" + items.size());
        reloadCategoryItems(category);
    }

	/**
	 * "random" refreshes at once and returns null. A missing "recent" row is created first, and
	 * any other missing row gives null from startReloadTask.
	 */
	public final Task reloadCategoryItems(String category) {
		Intrinsics.checkNotNullParameter(category, "category");
		Logger.i(logTag, Intrinsics.stringPlus("reloadCategoryItems: ", category));
		ThreadCheck.check();
		if (Intrinsics.areEqual("random", category)) {
			reloadRandomCategory();
			return null;
		}
		CategoryViewItem item = getCategory(category);
		// item stays null after addRecentCategory, so the loading flag comes from
		// addRecentCategory itself. startReloadTask then looks the row up again.
		if (item == null && Intrinsics.areEqual("recent", category)) {
			addRecentCategory();
		}

		if (item != null) {
			if (item.items.isEmpty() && categories.getValue() != null) {
				item.loading = true;
				ObservableValue<List<CategoryViewItem>> viewItems = this.categories;
				// The same list is set again only so observers redraw the row in its loading
				// state.
				viewItems.setValue(viewItems.getValue());
			}
		}
		return startReloadTask(category);
	}

	/**
	 * Stores the params and passes them on to each repository that needs them. Random is marked
	 * selected when selectedLandscapeId equals "#random".
	 */
	public final void applyOrganizerParams(LandscapeOrganizerParams landscapeOrganizerParams) {
		Intrinsics.checkNotNullParameter(landscapeOrganizerParams, "landscapeOrganizerParams");
		this.organizerParams = landscapeOrganizerParams;
		NativeLandscapeRepository nativeLandscapeRepository = this.getRepository("NativeLandscapeRepository");
		if (nativeLandscapeRepository != null) nativeLandscapeRepository.setParams(organizerParams);

		AuthorLandscapeRepository authorRepository = this.getRepository("AuthorLandscapeRepository");
		if (authorRepository != null) authorRepository.setParams(organizerParams);

		ImportedLandscapeRepository importedLandscapeRepository = this.getRepository("ImportedLandscapeRepository");
		if (importedLandscapeRepository != null) importedLandscapeRepository.setParams(organizerParams);

		RandomLandscapeViewItemProvider randomLandscapeRepository = this.getRepository("RandomLandscapeViewItemProvider");
		if (randomLandscapeRepository != null) {
            randomLandscapeRepository.setRandomSelected(Intrinsics.areEqual("#random", organizerParams.selectedLandscapeId));
		}

		LocationLandscapeRepository locationLandscapeRepository = this.getRepository("LocationLandscapeRepository");
		if (locationLandscapeRepository != null) {
            LocationInfo info = organizerParams.getLocationInfo();
            // A null LocationInfo throws after the other repositories have already received the
            // params.
            if (info == null) throw new IllegalStateException("Required value was null.".toString());
            locationLandscapeRepository.setLocationInfo(info);
        }
	}

	/**
	 * Author is checked before imported, so a landscape held by both gives "author". A landscape
	 * held by neither gives null.
	 */
	public final String findCategoryForLandscape(String landscapeId) {
		Intrinsics.checkNotNullParameter(landscapeId, "landscapeId");
		AuthorLandscapeRepository aR = this.getRepository("AuthorLandscapeRepository");
		if (aR != null && aR.contains(landscapeId)) {
			return "author";
		}

		ImportedLandscapeRepository iR = this.getRepository("ImportedLandscapeRepository");
		if (iR != null && iR.contains(landscapeId)) {
			return "recent";
		}

		Logger.i(logTag, Intrinsics.stringPlus("Could not find category for ", landscapeId));
		return null;
	}


	/**
	 * Removes this manager's listeners from the showcase, author and imported repositories. It
	 * disposes the showcase and native repositories, the landscapeChanges signal and categories.
	 * The author and imported companions are not disposed; only this manager's listeners on them
	 * are removed.
	 */
	public final void dispose() {
		ShowcaseViewItemRepository showcaseViewItemRepository = this.getRepository("showcaseRepo");
		if (showcaseViewItemRepository != null) {
			ObservableValue<Resource<List<CategoryViewItem>>> resultData = showcaseViewItemRepository.getResultData();
			if (resultData != null) {
				resultData.remove(this.onCategoriesLoaded);
			}
		}
		if (showcaseViewItemRepository != null) {
			showcaseViewItemRepository.dispose();
		}
        AuthorLandscapeRepository authorRepository = this.getRepository("AuthorLandscapeRepository");
		if (authorRepository != null) {
			Signal<ItemChange> changes = authorRepository.getOnItemChange();
			if (changes != null) {
				changes.remove(this.onAuthorChanged);
			}
		}
        ImportedLandscapeRepository importedRepository = this.getRepository("ImportedLandscapeRepository");
		if (importedRepository != null) {
			Signal<ItemChange> changes = importedRepository.getOnItemChange();
			if (changes != null) {
				changes.remove(this.onImportedChanged);
			}
		}
		NativeLandscapeRepository nativeLandscapeRepository = this.getRepository("NativeLandscapeRepository");
		if (nativeLandscapeRepository != null) {
            nativeLandscapeRepository.dispose();
        }
		Signal<ItemChange> itemChanges = this.landscapeChanges;
		itemChanges.dispose();
		ObservableValue<List<CategoryViewItem>> categoryList = this.categories;
		categoryList.dispose();
	}

	@NonNull
	public final LiveData<CategoryState> getState() {
		// Handed out as LiveData, so callers can observe but not set it.
		return state;
	}

	/**
	 * Returns the view item of the next random landscape, null if there is none.
	 */
	@Nullable
	public final LandscapeItem getRandomLandscape() {

		// A null provider throws; getRepository returns null only if the random provider was never
		// registered.
		RandomLandscapeViewItemProvider randomR = this.getRepository("RandomLandscapeViewItemProvider");
        if (randomR == null) throw new IllegalStateException("Required value was null.".toString());

        String landscapeId = randomR.nextLandscapeId();
        if (landscapeId == null) {
            // Before the showcase arrives the pick is among the landscapes that the rows hold now.
            List<LandscapeItem> held = new ArrayList<>();
            for (CategoryViewItem category : categoryMap.values()) {
                // The "random" row is skipped, as are special items. Rows in the map but not in
                // the list, such as "banner", still count.
                for (LandscapeItem item : "random".equals(category.id) ? CollectionsKt.<LandscapeItem>emptyList() : category.items) {
                    if (!item.isSpecial) held.add(item);
                }
            }
            LandscapeItem pick = RandomLandscapeViewItemProvider.pick(held);
            if (pick == null) return null;
            // The result copies thumbnailUrl and isPremium from the held item it was picked from.
            LandscapeItem item = createRandomLandscapeItem(pick.landscapeId);
            item.thumbnailUrl = pick.thumbnailUrl;
            item.isPremium = pick.isPremium;
            return item;
        }

        LandscapeItem item = createRandomLandscapeItem(landscapeId);
        // The pick is as premium as in its showcase row, so the purchase check holds for it.
        for (CategoryViewItem category : categoryMap.values()) {
            LandscapeItem shown = findLandscapeItem(category.items, landscapeId, it -> true);
            if (category.isShowcase && shown != null) item.isPremium = shown.isPremium;
        }
        return item;
	}

	public final ObservableValue<List<CategoryViewItem>> getCategories() {
		return categories;
	}

	public final synchronized CategoryViewItem getCategory(String category) {
		Intrinsics.checkNotNullParameter(category, "category");
		// Returns the mapped row or null; no row is created here.
		return categoryMap.get(category);
	}

	public final Map<String, CategoryViewItem> getCategoryMap() {
		// Returns the live map that this manager changes, not a copy.
		return categoryMap;
	}

	@Nullable
	public final LandscapeItem findLandscape(@NonNull String categoryId, @NonNull String landscapeId) {
		Intrinsics.checkNotNullParameter(categoryId, "categoryId");
		Intrinsics.checkNotNullParameter(landscapeId, "landscapeId");
		// Author landscapes are searched in the repository, not the row. Other categories return
		// the first item with that id in their row, and an unknown category gives null.
		if (!Intrinsics.areEqual(categoryId, "author")) {
			CategoryViewItem category = categoryMap.get(categoryId);
			if (category != null) {
				Iterator<LandscapeItem> iterator = category.items.iterator();

				LandscapeItem value;
				while (iterator.hasNext()) {
					value = iterator.next();
					LandscapeItem item = value;
					if (Intrinsics.areEqual(item.landscapeId, landscapeId)) {
						return value;
					}
				}
				value = null;
				return value;
			}
		}
		else {
			AuthorLandscapeRepository repo = getRepository("AuthorLandscapeRepository");
			if (repo != null) {
				return repo.findItem(landscapeId);
			}
		}
		return null;
	}

	@Nullable
	public final LandscapeItem findLandscapeWhere(String landscapeId,
												  Function1<? super LandscapeItem, Boolean> condition) {
		Intrinsics.checkNotNullParameter(landscapeId, "landscapeId");
		Intrinsics.checkNotNullParameter(condition, "condition");
		// Searches rows in list order and returns the first match in any row; it throws before
		// categories is first set.
		List<CategoryViewItem> rows = categories.getValue();
		if (rows == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		//noinspection ConstantConditions
		for (int index = 0, last = rows.size() - 1; index <= last; index++) {
			CategoryViewItem c = rows.get(index);
			LandscapeItem item = findLandscapeItem(c.items, landscapeId, condition);
			if (item != null) return item;
		}
		return null;
	}

	@NonNull
	public final ShowcaseViewItemRepository getShowcaseRepository() {
		// Throws if "showcaseRepo" was never registered.
		Object object = this.getRepository("showcaseRepo");
		if (object == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		return (ShowcaseViewItemRepository)object;
	}

	/**
	 * True only after the showcase repository has produced a result that is no longer loading;
	 * before the first result it is false.
	 */
	public final boolean isShowcaseReady() {
		ShowcaseViewItemRepository showcaseRepo = this.getRepository("showcaseRepo");
		Resource result = null;
		if (showcaseRepo != null) {
			ObservableValue<Resource<List<CategoryViewItem>>> results = showcaseRepo.getResultData();
			if (results != null) {
				result = results.getValue();
			}
		}
		return result != null && !result.isLoading();
	}

	public final void removeLandscape(@NonNull LandscapeItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		// Routes by the item's own categoryId to "author" or "recent"; any other category throws
		// "Not supported".
		String categoryId = item.categoryId;
		if (Intrinsics.areEqual(categoryId, "author")) {
			AuthorLandscapeRepository authorRepository = this.getRepository("AuthorLandscapeRepository");
			if (authorRepository != null) {
				authorRepository.removeItem(item);
			}
		} else if (Intrinsics.areEqual(categoryId, "recent")) {
			ImportedLandscapeRepository r = this.getRepository("ImportedLandscapeRepository");
			if (r != null) {
				r.removeItem(item);
			}
		} else {
			throw new IllegalStateException("Not supported".toString());
		}
	}
}
