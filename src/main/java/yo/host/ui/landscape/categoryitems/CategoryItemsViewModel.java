/*
 * Drives the item list of one landscape category, selection and editing, and exposes the results
 * as signals and observable values for a view. startWithArgs must run first: it reads the category
 * and flags from the bundle and subscribes to the category manager, the selection controller, the
 * edit controller and the location manager. Loaded categories flow through onItemsUpdated into
 * localItems, which is published through items. The list's selected flag follows the landscape
 * resolved for the location manager's selected location. Activity results come back through
 * onActivityResult by request code. release, also called from onCleared, detaches what
 * startWithArgs attached.
 */
package yo.host.ui.landscape.categoryitems;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import app.landscape.LandscapeOrganizerParams;
import app.landscape.category.ActionModeState;
import app.landscape.category.CategoryState;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.ItemChange;
import app.landscape.category.LandscapeCategoryManager;
import app.landscape.category.LandscapeItem;
import app.core.state.BindingDialogState;
import app.core.state.EditorLaunchRequest;
import app.lib.host.config.SettingsHolder;
import rs.lib.mp.ErrorReporter;

import rs.lib.mp.Logger;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.EventListeners;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.event.Signal;

import yo.host.AppHost;
import yo.host.ui.landscape.card.LandscapeCardFragment;
import yo.host.ui.landscape.actionmode2.EditLandscapeController;
import yo.host.ui.landscape.actionmode2.ActionModeController;
import yo.lib.mp.model.location.LocationManager;

public final class CategoryItemsViewModel extends androidx.lifecycle.AndroidViewModel {

    public static final Companion Companion = new Companion(null);

    private Bundle args;

    /**
     * Snapshot of the editing setting taken at construction; refreshEditingState compares the live
     * setting against it to detect a change made while an editor was open.
     */
    private boolean editingEnabled = SettingsHolder.INSTANCE.getSettings().isEditingEnabled();
    public final Signal<BindingDialogState> dialogEvents = new Signal<>();
    public final Signal<EditorLaunchRequest> requestEvents = new Signal<>();
    public final Signal<LandscapeItem> selectedItemEvents = new Signal<>();
    public final Signal<List<LandscapeItem>> itemsList = new Signal<>();
    public final Signal<LandscapeItem> itemUpdateEvents = new Signal<>();
    public final Signal<ActionModeState> actionModeEvents = new Signal<>();
    public final Signal<ItemChange> itemChangeEvents = new Signal<>();
    public final Signal<Object> commandEvents = new Signal<>();
    /**
     * Set to true by loadItems and onLandscapeEditResult, set to false when items are published or
     * the category list is empty, and otherwise mirrors the selection controller's onProgress.
     */
    private final ObservableValue<Boolean> loadingState = new ObservableValue<>(false);

    /**
     * Holds localItems itself once items load, so it sees every later change to that list.
     */
    private ObservableValue<List<LandscapeItem>> items = new ObservableValue<>(null);

    /**
     * Added to the location manager's onChange at the end of startWithArgs and removed in release.
     */
    private final kotlin.jvm.functions.Function1<Event, Unit> itemsObserver;

    private final Lazy<String> categoryTagLazy;
    private final LandscapeCategoryManager categoryController = new LandscapeCategoryManager("LandscapeCategory");
    public CategoryViewItem categoryViewItem;
    /**
     * The working copy of the category's items; selection flags are set on its elements, and
     * change events carry indexes into it.
     */
    private final List<LandscapeItem> localItems = new ArrayList<LandscapeItem>();

    /**
     * Registered with observeForever in startWithArgs, so release must remove it or the manager
     * keeps this view model reachable.
     */
    private final Observer<CategoryState> categoryObserver = state -> {
        Intrinsics.checkNotNullParameter(state, "state");
        this.onCategoryUpdated(state);
    };

    private final ActionModeController selectionController;
    private final EditLandscapeController editLandscapeController;

    public CategoryItemsViewModel(Application application) {
        super(application);
        itemsObserver = event -> {
            // The selected location's id is resolved to a landscape id, which is then compared
            // with landscapeId on the list items.
            String locationId = SettingsHolder.Companion.getLandscapeResolver().resolveLandscapeId(getLocation().getSelectedId());
            LandscapeItem selected = null;

            // find the item that is currently marked as selected
            for (LandscapeItem item : localItems) {
                if (item.selected) {
                    selected = item;
                    break;
                }
            }

            // When no item is selected and the resolved id is null, both sides are null and
            // nothing changes.
            if (Intrinsics.areEqual(selected == null ? null : selected.landscapeId, locationId)) {
                return Unit.INSTANCE;
            }

            // Example: item "a" is selected and the location now resolves to "b"; if "b" is in the
            // list, selectItem unmarks "a" and marks "b", otherwise clearSelection only unmarks
            // "a".
            selected = null;

            for (LandscapeItem item : localItems) {
                if (Intrinsics.areEqual(item.landscapeId, locationId)) {
                    selected = item;
                    break;
                }
            }
            if (selected != null) {
                Logger.info("LandscapeOrganizer::CategoryItemsViewModel",
                        Intrinsics.stringPlus("onLocationManagerChange: item=", selected));
                selectItem(selected);
            }

            if (selected == null) {
                clearSelection();
            }

            return Unit.INSTANCE;
        };

        // Evaluated on the first getCategoryTag call and cached, so a later setCategoryViewItem
        // does not change the tag; a null tag throws at that first call.
        categoryTagLazy = LazyKt.lazy(() -> {
            String tag = getCategoryViewItem().tag;
            if (tag == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            return tag;
        });
        selectionController = new ActionModeController();
        editLandscapeController = new EditLandscapeController();
    }

    /**
     * The result arrives asynchronously through the categories listener and categoryObserver, both
     * of which end in onItemsUpdated.
     */
    private void loadItems() {
        Logger.info(
                "LandscapeOrganizer::CategoryItemsViewModel", "loadItems");
        loadingState.setValue(true);
        categoryController.loadItems();
    }

    /**
     * States still loading are ignored; once loading ends the category list must be present, or
     * this throws.
     */
    private void onCategoryUpdated(CategoryState state) {
        Logger.info(
                "LandscapeOrganizer::CategoryItemsViewModel", "onCategoryUpdated:");
        if (state.loading) {
            return;
        }

        List<CategoryViewItem> categories = categoryController.getCategories().getValue();

        if (categories == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        onItemsUpdated(categories);
    }

    /**
     * Looks up this view model's category by id in the fresh list. An empty list only stops the
     * loading indicator. A missing category is ignored once the showcase is ready and throws
     * before that. A locked category is ignored. A list equal to the published one is dropped.
     */
    private void onItemsUpdated(List<CategoryViewItem> categories) {
        Logger.info("LandscapeOrganizer::CategoryItemsViewModel",
                Intrinsics.stringPlus("onItemsUpdated: count=", categories.size()));

        if (categories.isEmpty()) {
            loadingState.setValue(false);
            return;
        }

        CategoryViewItem item = null;
        for (CategoryViewItem categoryViewItem: categories) {
            if (Intrinsics.areEqual(getCategoryViewItem().id, categoryViewItem.id)) {
                item = categoryViewItem;
                break;
            }
        }

        if (item == null && categoryController.isShowcaseReady()) {
            return;
        }

        if (item == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        if (item.locked) {
            return;
        }

        // Lists compare element by element, so a reload that returns the same items publishes
        // nothing.
        if (Intrinsics.areEqual(items.getValue(), item.items)) {
            // no changes
            return;
        }

        loadingState.setValue(false);
        // The category item is replaced by the fresh one, and its items are copied into localItems
        // rather than shared with it.
        setCategoryViewItem(item);
        localItems.clear();
        localItems.addAll(item.items);

        items.setValue(localItems);
    }

    /**
     * A null id is ignored. Otherwise the handler on items is registered before loadItems runs, so
     * it is in place when the reloaded list is published; it then looks up the landscape by id and
     * sends the found item on itemUpdateEvents.
     */
    private void onLandscapeEditResult(String landscapeId) {
        Logger.info("LandscapeOrganizer::CategoryItemsViewModel", Intrinsics.stringPlus("onLandscapeEditResult ", landscapeId));

        if (landscapeId == null) return;

        loadingState.setValue(true);
        items.observeNext((List<LandscapeItem> currentList) -> {
            if (currentList != null) {
                LandscapeItem item = null;
                for (LandscapeItem entry: currentList) {
                    if (Intrinsics.areEqual(entry.landscapeId, landscapeId)) {
                        item = entry;
                        break;
                    }
                }
                if (item == null) return Unit.INSTANCE;
                itemUpdateEvents.dispatch(item);

            }

            return Unit.INSTANCE;
        });

        loadItems();

    }

    /**
     * Publishing an empty list first makes the equality check in onItemsUpdated fail, so a reload
     * with unchanged items is still published; without it a category of three unchanged items
     * would be skipped.
     */
    private void resetItems() {
        items.setValue(kotlin.collections.CollectionsKt.emptyList());
        loadItems();
    }

    /**
     * Only the first selected element is found; index is -1 when none is, and then no event is
     * sent.
     */
    private void clearSelection() {
        Iterator<LandscapeItem> it = localItems.iterator();

        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            LandscapeItem item = it.next();
            if (item.selected) {
                break;
            }
            index++;
        }
        if (index != -1) {
            LandscapeItem item = localItems.get(index);
            item.selected = false;
            itemChangeEvents.dispatch(ItemChange.Companion.update(index, item));
        }
    }

    /**
     * Clears any earlier selection first, so at most one element is marked by this path, then
     * looks up the element by landscapeId and sends an update for its index.
     */
    private void selectItem(LandscapeItem item) {

        clearSelection();

        Iterator<LandscapeItem> it = localItems.iterator();
        int index = 0;
        while (it.hasNext()) {
            LandscapeItem newItem = it.next();
            if (Intrinsics.areEqual(newItem.landscapeId, item.landscapeId)) {
                break;
            }
            index += 1;
        }

        localItems.get(index).selected = true;
        itemChangeEvents.dispatch(ItemChange.Companion.update(index, item));
    }


    /**
     * Returns true only on the call that sees the change and updates the snapshot; if the setting
     * goes from false to true, the first call returns true and later calls return false.
     */
    private boolean refreshEditingState() {
        boolean stateChanged = editingEnabled != SettingsHolder.INSTANCE.getSettings().isEditingEnabled();
        if (stateChanged) {
            editingEnabled = SettingsHolder.INSTANCE.getSettings().isEditingEnabled();
        }
        return stateChanged;
    }

    private LocationManager getLocation() {
        return AppHost.getInstance().getModel().getLocationManager();
    }

    private void applyItemChange(ItemChange iConfig) {
        if (!Intrinsics.areEqual(iConfig.getCategoryId(), getCategoryViewItem().id)) {
            // item is from different category
            return;
        }
        if (iConfig.replaceItem) {
            // position indexes localItems, so it must be within the list's current size.
            localItems.set(iConfig.position, iConfig.item);
        }
        // A deleted landscape leaves the list.
        if (iConfig.removed) {
            // Every entry with that landscapeId is removed, and the list is published again
            // instead of forwarding the change event.
            localItems.removeIf(item -> item.landscapeId.equals(iConfig.item.landscapeId));
            items.setValue(localItems);
            return;
        }

        itemChangeEvents.dispatch(iConfig);
    }

    /**
     * Code 1 is the editor request built in onItemClick, code 4 the editor opened from the action
     * mode, and code 6 only closes the action mode.
     * Any other code is reported, not thrown.
     */
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1: {
                onEditResult(resultCode, data);
                break;
            }
            case 4: {
                editLandscapeController.onEditLandscapeResult(resultCode, data);
                break;
            }
            case 6: {
                closeActionMode();
                break;
            }
            default: {
                ErrorReporter.Companion.report(new Exception(Intrinsics.stringPlus("Unknown request code ", requestCode)));
                break;
            }
        }
    }

    /**
     * Does the same thing as closeActionMode.
     */
    public final void stopSelectionMode() { selectionController.finishActionMode(); }

    /**
     * Detaches the edit controller's signals and the category observer before disposing the
     * manager and the selection controller, then empties the listeners of the published signals
     * and removes the location listener.
     */
    public final void release() {
        editLandscapeController.disposeSignals();

        categoryController.getState().removeObserver(categoryObserver);
        categoryController.dispose();

        selectionController.dispose();

        selectedItemEvents.removeAll();
        actionModeEvents.removeAll();
        itemChangeEvents.removeAll();
        loadingState.removeAll();
        items.removeAll();
        commandEvents.removeAll();
        requestEvents.removeAll();
        dialogEvents.removeAll();
        itemUpdateEvents.removeAll();


        getLocation().onChange.remove(this.itemsObserver);
    }

    /**
     * Only removable items are passed to the manager for removal; other long presses are ignored.
     */
    public final void onItemLongPress(LandscapeItem viewItem) {
        Intrinsics.checkNotNullParameter(viewItem, "item");
        if (viewItem.removable) {
            categoryController.removeLandscape(viewItem);
        }
    }

    /**
     * Removable items do nothing on click. While the action mode is active the click goes to the
     * selection controller. Otherwise an editor request with code 1 is sent, and its result comes
     * back to onEditResult through onActivityResult.
     */
    public final void onItemClick(int position, LandscapeItem viewItem) {
        Intrinsics.checkNotNullParameter(viewItem, "item");

        Logger.info("LandscapeOrganizer::CategoryItemsViewModel", Intrinsics.stringPlus("onItemClick: ", viewItem));

        if (viewItem.removable) {
            return;
        }

        boolean isMode = selectionController.getActionModeState().getValue().active;

        if (isMode) {
            selectionController.onItemClick(position, viewItem);
            return;
        }

        EditorLaunchRequest request = new EditorLaunchRequest();
        request.requestCode = 1;

        request.extras = LandscapeCardFragment.Companion.createArguments(
                getLocationName(), isGeoLocation(), viewItem, false, 1, null);

        this.requestEvents.dispatch(request);
    }

    /**
     * A changed editing setting reloads the list even when the result is 11. Result 11 returns
     * before data is read. Results 12 (deleted) and 13 (edited) validate the item but leave the
     * selection alone. Any other code selects the item and publishes it. Missing data or a missing
     * "item" extra throws.
     */
    public final void onEditResult(int resultCode, Intent data) {
        if (refreshEditingState()) {
            resetItems();
        }

        if (resultCode == 11) {
            return;
        }

        if (data == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        LandscapeItem item = data.getParcelableExtra("item");

        if (item == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        if (resultCode == 12 || resultCode == 13) {
            return;
        }

        selectItem(item);
        selectedItemEvents.dispatch(item);

    }

    /**
     * Returns false, leaving the event unhandled, for items that are not selectable or while a
     * mode is already active. Otherwise the controller gets a one-entry map of this category keyed
     * by its id, and the mode starts on the pressed item.
     */
    public final boolean onItemLongClick(int position, LandscapeItem viewItem) {
        Intrinsics.checkNotNullParameter(viewItem, "viewItem");

        ActionModeState state = selectionController.getActionModeState().getValue();

        if (!viewItem.selectable || state.active) {
            return false;
        }

        selectionController.setCategories(
                kotlin.collections.MapsKt.mapOf(
                        kotlin.TuplesKt.to(getCategoryViewItem().id, getCategoryViewItem())
                )
        );
        selectionController.startActionMode(position, viewItem);
        return true;
    }

    public final void closeActionMode() {
        selectionController.finishActionMode();
    }

    /**
     * args is stored first because getLocationName, isGeoLocation and the organizer params read
     * it. The category item is set before the log call, which forces the lazy tag and throws if
     * the tag is null.
     */
    public final void startWithArgs(Bundle args) {

        this.args = args;

        Parcelable parcelableExtra = args.getParcelable("categoryItem");
        if (parcelableExtra == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        setCategoryViewItem((CategoryViewItem) parcelableExtra);

        Logger.info("LandscapeOrganizer::CategoryItemsViewModel", Intrinsics.stringPlus("startWithArgs: ", getCategoryTag()));

        // One listener applies item changes coming from both the selection controller and the
        // category manager.
        EventListener listener = EventListeners.fromFunction((ItemChange iConfig) -> {
            if (iConfig == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            this.applyItemChange(iConfig);
            return Unit.INSTANCE;

        });

        getSelectionController().onItemChange.addListener(listener);
        getCategoryController().landscapeChanges.addListener(listener);

        LandscapeOrganizerParams organizerParams = LandscapeOrganizerParams.Companion.fromBundle(args);
        categoryController.applyOrganizerParams(organizerParams);
        categoryController.getCategories().add((List<CategoryViewItem> list) -> {
            if (list == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            this.onItemsUpdated(list);
            return Unit.INSTANCE;
        });
        categoryController.getState().observeForever(categoryObserver);
        selectionController.getActionModeState().addListener(EventListeners.fromFunction((ActionModeState state) -> {
            actionModeEvents.dispatch(state);
            return Unit.INSTANCE;
        }));
        // Busy flags from the selection controller drive the same loading indicator as list loads.
        selectionController.onProgress.add((Boolean busy) -> {
            if (busy == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            this.getLoadingState().setValue(busy);
            return Unit.INSTANCE;
        });
        selectionController.onNavigationRequest.add((EditorLaunchRequest request) -> {
            if (request == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            // A screen started from the action mode comes back under code 6, which closes the mode.
            EditorLaunchRequest copy = request.copy();
            copy.requestCode = 6;
            this.requestEvents.dispatch(copy);
            return Unit.INSTANCE;
        });
        selectionController.getDialogStates().add((BindingDialogState confirmDialog) -> {
            this.dialogEvents.dispatch(confirmDialog);
            return Unit.INSTANCE;
        });
        selectionController.selectedItems.add((List<LandscapeItem> selection) -> {
            itemsList.dispatch(selection);
            return Unit.INSTANCE;
        });
        // The selection controller gets the edit controller; the edit controller's own requests
        // are forwarded with their request code unchanged, unlike navigation requests.
        selectionController.setEditLandscapeController(editLandscapeController);
        editLandscapeController.requestSignal.add((EditorLaunchRequest request) -> {
            this.requestEvents.dispatch(request);
            return Unit.INSTANCE;
        });
        // A landscape id reported by the edit controller starts a reload followed by a single item
        // update.
        editLandscapeController.landscapeCreatedSignal.add((String landscapeId) -> {
            this.onLandscapeEditResult(landscapeId);
            return Unit.INSTANCE;
        });

        // A category passed in with items is published at once without a load; an empty one is
        // loaded through the manager.
        if (getCategoryViewItem().items.isEmpty()) {
            loadItems();
        } else {
            Logger.info("LandscapeOrganizer::CategoryItemsViewModel",
                    Intrinsics.stringPlus("onItemsUpdated: count=",  getCategoryViewItem().items.size()));
            loadingState.setValue(false);
            localItems.addAll(getCategoryViewItem().items);
            items.setValue(this.localItems);
        }

        getLocation().onChange.add(this.itemsObserver);
    }

    public final void setCategoryViewItem(CategoryViewItem viewItem) {
        Intrinsics.checkNotNullParameter(viewItem, "<set-?>");
        this.categoryViewItem = viewItem;
    }

    @Override
    protected void onCleared() {
        this.release();
    }

    public final ActionModeController getSelectionController() {
        return selectionController;
    }

    public final String getCategoryTag() {
        return categoryTagLazy.getValue();
    }

    /**
     * Throws until setCategoryViewItem has run, which startWithArgs does first.
     */
    public final CategoryViewItem getCategoryViewItem() {
        CategoryViewItem viewItem = this.categoryViewItem;
        if (viewItem != null) {
            return viewItem;
        }
        Intrinsics.throwUninitializedPropertyAccessException("categoryViewItem");
        throw null;
    }

    public final ObservableValue<List<LandscapeItem>> getItems() {
        return this.items;
    }

    /**
     * Throws when startWithArgs has not stored args or the bundle has no "locationName" string.
     */
    public final String getLocationName() {
        Bundle bundle = this.args;
        if (bundle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("args");
            throw null;
        }

        String locationName = bundle.getString("locationName");

        if (locationName == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        return locationName;
    }

    public final LandscapeCategoryManager getCategoryController() {
        return this.categoryController;
    }

    /**
     * A bundle without the key gives false; a missing bundle throws.
     */
    public final boolean isGeoLocation() {
        Bundle bundle = this.args;
        if (bundle != null) {
           return bundle.getBoolean("isGeoLocation");
        }
         Intrinsics.throwUninitializedPropertyAccessException("args");
         throw null;
    }

    public final ObservableValue<Boolean> getLoadingState() {
        return this.loadingState;
    }

    public final boolean isSelectionAllowed() {
        return false;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
