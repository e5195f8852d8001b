/*
 * Backs the landscape organizer screen by turning category loading, user taps and activity results
 * into LiveData and signal values that the view observes. The category manager feeds onItemsLoaded
 * and per-category states. These mark the selected item, set the cover (currentItem) and its menu
 * (menuState), and post scroll requests. A pick ends in finishWithResult, which updates the
 * selection, the row and the cover and then posts a LandscapeResult. Editing, action mode and file
 * creation run in their own controllers; their request codes are renumbered into this class's
 * codes and come back through onActivityResult. readParams, directly or through onViewCreated,
 * must run before any method that reads getParams, and each onViewCreated is paired with
 * onViewDestroyed.
 */
package yo.host.ui.landscape.organizer;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import lib.core.LibContext;
import yo.host.model.HostModel;
import app.core.landscape.LandscapeIdUtils;
import app.core.platform.landscape.showcase.ShowcaseLandscapeUtil;
import app.lib.host.config.LicenseManager;
import app.lib.host.config.SettingsHolder;
import app.core.storage.UserStorage;
import app.host.HostActions;
import app.core.permission.PermissionResultCallback;
import app.landscape.LandscapeOrganizerParams;
import app.landscape.LandscapeResult;
import app.landscape.OpenLandscapeRequest;
import app.landscape.category.ActionModeState;
import app.landscape.category.CategoryState;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.EditedLandscape;
import app.landscape.category.DiscoveryState;
import app.landscape.category.ItemChange;
import app.landscape.category.LandscapeCategoryManager;
import app.landscape.category.LandscapeDialogState;
import app.landscape.category.LandscapeItem;
import app.landscape.category.ResourceState;
import app.landscape.category.ScrollRequest;
import app.landscape.category.SelectionHolder;
import app.landscape.category.ToolbarState;
import app.landscape.category.item.LandscapeItemFactory;
import app.landscape.category.item.NativeLandscapes;
import app.landscape.category.lifecycle.LiveValue;
import app.landscape.file.LandscapeFiles;
import app.landscape.storage.StorageMigration;
import app.core.state.EditorLaunchRequest;
import app.core.state.BindingDialogState;
import app.ui.model.PermissionRequest;
import app.core.state.LandscapeProperty;
import app.core.data.Resource;
import app.core.state.ErrorMessage;

import lib.android.DeviceInfo;
import app.landscape.ui.organizer.model.category.CategoryLoadState;
import lib.android.util.IntentUtils;
import lib.android.util.PackageUtils;

import rs.lib.mp.Analytics;
import app.lib.host.config.BuildInfo;
import rs.lib.mp.RsFlags;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Logger;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.EventListeners;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.thread.ThreadCheck;
import rs.lib.mp.time.Timer;

import yo.host.ui.landscape.actionmode2.ActionModeController;
import yo.host.ui.landscape.actionmode2.EditLandscapeController;
import yo.host.ui.landscape.actionmode2.LandscapeMigrationController;
import yo.host.ui.landscape.card.LandscapeCardFragment;
import yo.host.ui.landscape.categoryitems.CategoryItemsFragment;
import yo.lib.mp.model.location.LocationInfoCollection;
import app.core.io.storage.StorageUtils;
import yo.landcape.ui.mp.organizer.LandscapeCreator;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.lib.mp.model.location.LocationManager;

public final class LandscapeOrganizerViewModel extends AndroidViewModel {
    public static final Companion Companion = new Companion(null);
    /**
     * Delay between hiding the fragment and the dispose tick: 600000 ms, which is ten minutes, set
     * in the static block below.
     */
    private static final long DISPOSE_DELAY_MS;
    /**
     * Its listeners are cleared in onCleared together with the other signals.
     */
    public final Signal<Integer> storageDialogRequests = new Signal<>(false, 1, null);
    public final ObservableValue<ActionModeState> menuState = new ObservableValue<>(new ActionModeState(false));
    /**
     * Host callback for the actions this model can't perform itself, saving a landscape and
     * restoration. Each call is null-checked, so while it is unset those actions are dropped.
     */
    public Function1<? super HostActions.Action, Unit> onAction;
    private Signal<Bundle> categoryScreenRequests = new Signal<>(false, 1, null);
    private final Signal<CategoryViewItem> categoryEvents = new Signal<>(false, 1, null);
    /**
     * Per-row item updates. The constructor listens here so the title follows any selected item,
     * and onViewCreated forwards action mode and manager changes into it.
     */
    public Signal<ItemChange> itemEvents = new Signal<>(false, 1, null);
    /**
     * Set by readParams and null until then; most methods dereference it through getParams.
     */
    private LandscapeOrganizerParams landscapeOrganizerParams;

    /**
     * The landscape on the cover. updateCurrentItem only replaces an existing value, so
     * selectInitialLandscape or showMissingLandscape must fill it first.
     */
    public final ObservableValue<LandscapeItem> currentItem = new ObservableValue<>(null);

    /**
     * Whether the cover is laid out for portrait; set from the configuration whenever the cover
     * changes, and turned off when the cover's landscape is removed.
     */
    public final ObservableValue<Boolean> portraitMode = new ObservableValue<>(Boolean.FALSE);

    /**
     * Screen title, reset to the translated "Landscape" in onViewCreated and then kept in step
     * with the selected item by updateTitle.
     */
    public final ObservableValue<String> title = new ObservableValue<>("");
    private final MutableLiveData<ToolbarState> toolbarState = new LiveValue<>();
    private final MutableLiveData<CategoryState> categoryStates = new LiveValue<>();
    /**
     * Progress shown over the screen, fed by the creator, the migration, action mode and
     * onItemsLoaded; LandscapeProperty.NONE clears it.
     */
    private final MutableLiveData<LandscapeProperty> progressMessages = new LiveValue<>();
    private final MutableLiveData<LandscapeResult> resultEvents = new LiveValue<>();
    private final MutableLiveData<PermissionRequest> permissionRequests = new LiveValue<>();
    private final MutableLiveData<EditorLaunchRequest> navigationEvents = new LiveValue<>();
    /**
     * User-facing messages from the editor, the creator, the file browse result and the end of a
     * restore.
     */
    private final MutableLiveData<ErrorMessage> messages = new LiveValue<>();
    /**
     * Dialog states forwarded from action mode while a view is attached.
     */
    private final MutableLiveData<BindingDialogState> dialogEvents = new LiveValue<>();

    /**
     * Index of the category to show, posted when a restore finds landscapes in the author row.
     */
    private final MutableLiveData<Integer> selectedCategory = new LiveValue<>();

    /**
     * Scroll commands for the list: automatic scrolls after loading, and the highlighted scroll to
     * a picked item.
     */
    private final MutableLiveData<ScrollRequest> scrollCommands = new LiveValue<>();

    /**
     * The discovery overlay over the camera and photo buttons; a null value removes it, while
     * DiscoveryState(false) keeps a hidden state.
     */
    private final MutableLiveData<DiscoveryState> overlayState = new LiveValue<>();
    private final MutableLiveData<Boolean> loadingState = new LiveValue<>();
    /**
     * Alerts: the locked-landscape dialog on TV, closed again by onInstallFullVersionClick.
     */
    private final MutableLiveData<BindingDialogState> alertEvents = new LiveValue<>();
    private final MutableLiveData<LandscapeProperty> progressEvents = new LiveValue<>();
    /**
     * Set to true when the dispose timer fires, ten minutes after the fragment was hidden.
     */
    private final MutableLiveData<Boolean> disposeTick = new LiveValue<>();
    /**
     * Non-null only between startDisposeTimer and cancelDisposeTimer.
     */
    private Timer disposeTimer;
    private boolean ready;
    /**
     * True from reloadUserLandscapes until the author row reports a state, which calls
     * onRestoringFinished. While it is true, onItemsLoaded skips its automatic scroll.
     */
    private boolean restoring;
    private boolean unlocked;
    /**
     * Set when a landscape was created or edited (card result 13, the card's edited extra, or
     * handleCreateLandscapeResult), and reported in every LandscapeResult.
     */
    private boolean modified;
    private boolean thumbnailsLoaded;
    /**
     * 1 for a global binding and 0 for the location's own binding. onViewCreated derives it from
     * the location, the card may replace it, and setResult turns it into result.globalBinding.
     */
    private int bindingPropItem;
    /**
     * True once an open request has shown a landscape card. It is saved with the instance state so
     * that a recreated view doesn't open the same card again.
     */
    private boolean commentOpened;
    /**
     * Number of views attached; onViewCreated raises it and onViewDestroyed lowers it, and more
     * than one is reported.
     */
    private int viewCount;
    /**
     * Allows one automatic scroll to the selection. It is cleared after that scroll or as soon as
     * the user scrolls, so later loads don't move the list.
     */
    private boolean scrollAfterLoad = true;
    /**
     * Holds the selected landscape id; onItemsLoaded marks items from it and setResult compares
     * against it.
     */
    private final SelectionHolder selectionHolder = new SelectionHolder();
    private final MutableLiveData<ResourceState> resourceState = new LiveValue<>();
    /**
     * Set to true after each onItemsLoaded pass.
     */
    private final MutableLiveData<Boolean> itemsLoaded = new LiveValue<>();
    /**
     * Owns the categories and their items; nearly every lookup and reload in this class goes
     * through it.
     */
    private final LandscapeCategoryManager categoryController = new LandscapeCategoryManager("LandscapeOrganizer");
    private final LandscapeMigrationController migrationController;
    private final LandscapeCreator landscapeCreator;
    /**
     * Observes the creator's created-landscape URI. It is kept in a field because observeForever
     * needs the same instance for removeObserver in onCleared.
     */
    private final Observer<Uri> uriObserver;
    /**
     * Kept so onCleared can remove it from the showcase repository.
     */
    private final Function1<Resource<List<CategoryViewItem>>, Unit> showcaseResourceObserver;
    /**
     * Added in onViewCreated and removed in onViewDestroyed and onCleared.
     */
    private final Function1<Event, Unit> locationChangeListener;
    /**
     * The view's listeners on the action mode and the category manager: added in onViewCreated and
     * removed in onViewDestroyed, so a view created again doesn't add a second set.
     */
    private Function1<BindingDialogState, Unit> dialogStateListener;
    private Function1<Boolean, Unit> progressListener;
    private EventListener itemChangeListener;
    private final EditLandscapeController editLandscapeController;
    private final ActionModeController actionModeController;
    /**
     * License state at construction; isReloadRequired compares it with the current state to notice
     * a change of version.
     */
    private final boolean locationEnabled;

    static {
        boolean test = BuildInfo.test;
        DISPOSE_DELAY_MS = 600000L;
    }

    /**
     * Maps each showcase resource to a ResourceState: success or error as reported, and loading
     * for any other state. A null resource is ignored.
     */
    private static final class ShowcaseResourceObserver extends Lambda implements Function1 {
        private final LandscapeOrganizerViewModel viewModel;

        public ShowcaseResourceObserver(LandscapeOrganizerViewModel viewModel) {
            super(1);
            this.viewModel = viewModel;
        }

        public void onResourceChange(Resource<List<CategoryViewItem>> resource) {
            if (resource == null) {
                return;
            }
            Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onShowcaseResourceUpdated: state=", resource.getState()));
            ResourceState state = resource.isSuccess() ? ResourceState.Companion.success() :
                    resource.isError() ? ResourceState.Companion.error() : ResourceState.Companion.loading();
            this.viewModel.resourceState.setValue(state);
        }

        @Override
        public Object invoke(Object value) {
            onResourceChange((Resource) value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Follows location changes: the selection, the row and the cover move to the landscape that
     * the newly selected location resolves to.
     */
    private static final class LocationChangeObserver extends Lambda implements Function1 {
        private final LandscapeOrganizerViewModel viewModel;

        public LocationChangeObserver(LandscapeOrganizerViewModel viewModel) {
            super(1);
            this.viewModel = viewModel;
        }

        @Override
        public Object invoke(Object value) {
            invoke((Event) value);
            return Unit.INSTANCE;
        }

        public final void invoke(Event event) {
            // Nothing changes when the resolved id equals the params landscape, or when the params
            // have no landscape at all.
            String locationId = SettingsHolder.Companion.getLandscapeResolver().resolveLandscapeId(viewModel.getLocationManager().getSelectedId());
            if (Intrinsics.areEqual(this.viewModel.getParams().getLandscapeId(), locationId)) return;
            if (this.viewModel.getParams().getLandscapeId() == null) return;
            LandscapeCategoryManager categoryController = this.viewModel.categoryController;
            // AlwaysTrueFilter accepts every item, so the lookup is by id alone; if no category
            // holds that id, nothing changes.
            LandscapeItem landscapeItem =
                    categoryController.findLandscapeWhere(locationId, AlwaysTrueFilter.Instance);
            if (landscapeItem == null) return;
            Logger.info("LandscapeOrganizerViewModel",
                    Intrinsics.stringPlus("onLocationManagerChange: item=", landscapeItem));
            // The same three steps as finishWithResult but without posting a result. The params
            // then take the new id, so the next change is compared against it.
            LandscapeRequest request = LandscapeRequest.Companion.fromViewItem(landscapeItem);
            this.viewModel.updateSelection(request);
            this.viewModel.refreshCategoryItem(request);
            this.viewModel.updateCover(request);
            this.viewModel.getParams().setLandscapeId(locationId);
        }
    }

    /**
     * Passes each categories list from the manager to onItemsLoaded; a null list throws.
     */
    private static final class ItemsLoadedObserver extends Lambda implements Function1 {
        private final LandscapeOrganizerViewModel viewModel;

        public ItemsLoadedObserver(LandscapeOrganizerViewModel viewModel) {
            super(1);
            this.viewModel = viewModel;
        }

        public void onChange(List<CategoryViewItem> it) {
            if (it == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            this.viewModel.onItemsLoaded(it);
        }

        @Override
        public Object invoke(Object value) {
            onChange((List<CategoryViewItem>) value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Wires the controllers to this model's LiveData. Its listeners outlive any view and are
     * released in onCleared.
     */
    public LandscapeOrganizerViewModel(Application application) {
        super(application);

        // The creator shares this model's category manager, so landscapes it creates land in the
        // same rows.
        LandscapeCreator creator = new LandscapeCreator();
        creator.setCategoryManager(this.categoryController);
        this.landscapeCreator = creator;
        this.locationEnabled = SettingsHolder.Companion.getLicenseManager().isFullVersion();
        this.migrationController = new LandscapeMigrationController();
        this.uriObserver = uri -> onLandscapeFileCreated(uri);
        this.showcaseResourceObserver = new ShowcaseResourceObserver(this);
        this.locationChangeListener = new LocationChangeObserver(this);
        // Each new categories value from the manager triggers a full onItemsLoaded pass.
        this.categoryController.getCategories().addListener(new ItemsLoadedObserver(this));
        this.categoryController.getShowcaseRepository().getResultData().addListener(this.showcaseResourceObserver);
        this.editLandscapeController = new EditLandscapeController();
        // A landscape created by the editor reloads the author row.
        this.editLandscapeController.landscapeCreatedSignal.add(EventListeners.create((String landscapeId) -> {
            reloadAuthorCategory();
            return Unit.INSTANCE;
        }));
        // Editor requests are copied and renumbered by toEditRequestCode before reaching the view,
        // so their results return under this class's codes. For example, editor code 1 becomes 2,
        // which onActivityResult sends to onCameraResult.
        this.editLandscapeController.requestSignal.addListener((EditorLaunchRequest request) -> {
            if (request == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            EditorLaunchRequest copy = request.copy();
            copy.requestCode = toEditRequestCode(copy.requestCode);
            this.navigationEvents.setValue(copy);
            return Unit.INSTANCE;
        });
        // Permission requests get the same treatment: the editor's code 1 becomes 124.
        this.editLandscapeController.getPermissionSignal().addListener((PermissionRequest request) -> {
            if (request == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            PermissionRequest copy = request.copy();
            copy.requestCode = toPermissionRequestCode(copy.requestCode);
            this.permissionRequests.setValue(copy);
            return Unit.INSTANCE;
        });
        this.editLandscapeController.getErrorSignal().addListener((ErrorMessage message) -> {
            this.messages.setValue(message);
            return Unit.INSTANCE;
        });
        // A finished edit goes through handleCreateLandscapeResult, which marks the result
        // modified and picks the landscape from the author row.
        this.editLandscapeController.getEditedLandscapeSignal().addListener((EditedLandscape result) -> {
            handleCreateLandscapeResult(result);
            return Unit.INSTANCE;
        });
        // Once permission is granted, the author and recent rows reload.
        this.editLandscapeController.permissionGrantedSignal.addListener((Object value) -> {
            reloadUserLandscapes();
            return Unit.INSTANCE;
        });
        // The creator reports progress and messages straight into this model's LiveData, so the
        // view sees them like any other progress.
        this.landscapeCreator.setProgressLiveData(this.progressMessages);
        this.landscapeCreator.getLandscapeCreated().observeForever(this.uriObserver);
        this.landscapeCreator.setMessageLiveData(this.messages);
        // The creator's save request is passed on to the host as SAVE_LANDSCAPE.
        this.landscapeCreator.setOnSaveLandscape(() -> {
            Function1<? super HostActions.Action, Unit> action = this.onAction;
            if (action != null) {
                action.invoke(HostActions.Action.SAVE_LANDSCAPE);
            }
            return Unit.INSTANCE;
        });
        // Migration progress shares the progress LiveData; when the migration finishes, the user
        // rows reload as in a restore.
        this.migrationController.setProgressViewState(this.progressMessages);
        this.migrationController.migrationDoneSignal.add(EventListeners.create((Object value) -> {
            onMigrationFinished();
            return Unit.INSTANCE;
        }));
        ActionModeController controller = new ActionModeController();
        this.actionModeController = controller;
        // Action mode codes are renumbered: 1 becomes 6 and 2 becomes 7.
        controller.onNavigationRequest.addListener((EditorLaunchRequest request) -> {
            if (request == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            EditorLaunchRequest copy = request.copy();
            copy.requestCode = toActionModeRequestCode(copy.requestCode);
            this.navigationEvents.setValue(copy);
            return Unit.INSTANCE;
        });
        // Deletions made in action mode go to the category manager through
        // onLandscapesDeletedFromCategory.
        controller.deletedItems.addListener((List<LandscapeItem> items) -> {
            onLandscapesDeletedFromCategory(items);
            return Unit.INSTANCE;
        });
        // Any dispatched change whose item is selected updates the title; changes for unselected
        // items leave it alone.
        this.itemEvents.addListener((ItemChange change) -> {
            if (change != null) {
                LandscapeItem item = change.item;
                if (item.selected) {
                    updateTitle(item);
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Finds the item's category position and its position inside that category, then posts a
     * highlighted scroll that doesn't move the category list. Example: with categories [native,
     * author] and the item third in author, the request is ScrollRequest(1, 2).
     */
    private final void scrollToLandscapeItem(LandscapeItem item) {
        // Requires loaded categories; a null list throws.
        List<CategoryViewItem> list = categoryController.getCategories().getValue();
        if (list == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        Iterator<CategoryViewItem> iterator = list.iterator();
        int categoryIndex = 0;
        while (true) {
            if (!iterator.hasNext()) {
                categoryIndex = -1;
                break;
            }
            if (Intrinsics.areEqual(iterator.next().id, item.categoryId)) {
                break;
            }
            categoryIndex++;
        }
        // An unknown category only logs. An unknown item in a known category still posts, with
        // item index -1.
        if (categoryIndex == -1) {
            Logger.info("LandscapeOrganizerViewModel",
                    Intrinsics.stringPlus("scrollToLandscapeItem: missing category ", item.categoryId));
            return;
        }

        int itemIndex = 0;
        Iterator<LandscapeItem> iterator1 = list.get(categoryIndex).items.iterator();
        while (true) {
            if (!iterator1.hasNext()) {
                itemIndex = -1;
                break;
            }
            if (Intrinsics.areEqual(iterator1.next().landscapeId, item.landscapeId)) {
                break;
            }
            itemIndex++;
        }
        ScrollRequest command = new ScrollRequest(categoryIndex, itemIndex);
        command.scrollToCategory = false;
        command.highlight = true;
        this.scrollCommands.setValue(command);
    }

    /**
     * Called for every category state from the manager. A pending restore is finished first, once
     * the author category has loaded. A missing-landscape placeholder on the cover is then
     * replaced once the loaded category contains the params landscape.
     */
    private final void onCategoryLoaded(CategoryState state) {
        if (this.restoring && "author".equals(state.categoryId)) {
            List<CategoryViewItem> list = this.categoryController.getCategories().getValue();
            if (list == null) throw new IllegalStateException("Required value was null.".toString());
            this.onRestoringFinished(list);
        }

        LandscapeItem item = this.currentItem.getValue();
        if (item != null && item.isMissing) {
            String landscapeId = getParams().getLandscapeId();
            if (landscapeId != null) {
                CategoryViewItem category = this.categoryController.getCategory(state.categoryId);
                if (category != null && category.items != null) {
                    LandscapeItem landscapeItem;
                    Iterator<LandscapeItem> iterator = category.items.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            landscapeItem = null;
                            break;
                        }
                        LandscapeItem element = iterator.next();
                        if (!Intrinsics.areEqual(element.landscapeId, landscapeId)) continue;
                        landscapeItem = element;
                        break;
                    }
                    // The placeholder stays when this category doesn't hold the landscape; a later
                    // category state may still find it.
                    if (landscapeItem == null) return;
                    this.updateCurrentItem(landscapeItem);
                }
            }
        }
    }

    /**
     * Builds the LandscapeResult from the request and this model's flags and posts it. A null
     * request, as from back or the upgrade tap, gives a null id and title.
     */
    private final void setResult(LandscapeRequest request, int resultCode) {
        LandscapeResult result = new LandscapeResult();

        // For a location binding, the home location's info is stored in LocationInfoCollection
        // before the result goes out.
        if (landscapeOrganizerParams.isLocationBinding) {
            LocationManager locationInfo = this.getLocationManager();
            String homeId = locationInfo.getHomeInfo().getId();
            if (homeId != null) {
                LocationInfoCollection.put(locationInfo.getInfo(homeId));
            }
        }
        if (landscapeOrganizerParams.isLocationBinding) {
            // globalBinding is only set when binding a location outside selection-only mode;
            // otherwise it keeps its default.
            if (!landscapeOrganizerParams.selectionOnly) {
                result.globalBinding = this.bindingPropItem == 1;
            }
        }
        String landscapeId = request == null ? null : request.getLandscapeId();
        String title = request == null ? null : request.getTitle();
        result.landscapeId = landscapeId;
        result.title = title;
        result.modified = this.modified;
        result.unlocked = this.unlocked;
        result.discovery = this.editLandscapeController.isGalleryAndCameraButtonsDiscovery();
        // The caller is told to reload when the params open the random landscape, or when the pick
        // moves into or out of the author row compared with the current selection.
        if (Intrinsics.areEqual("#random", landscapeOrganizerParams.openLandscapeId)) result.reload = true;

        if (landscapeId != null && this.isAuthorSelectionChanged(landscapeId)) {
            result.reload = true;
        }
        Logger.info("LandscapeOrganizerViewModel",
                "setResult: " + landscapeId + ", modified=" + this.modified + ", unlocked=" + this.unlocked);
        result.resultCode = resultCode;
        this.resultEvents.setValue(result);
    }

    /**
     * Puts the params landscape on the cover when the view is created or shown. It is skipped in
     * selection-only mode, with no id, or when the cover already shows that id. A local landscape
     * without manifest info, or one that no category holds, gets the missing placeholder instead.
     */
    private final void selectInitialLandscape() {
        if (this.getParams().selectionOnly) return;
        String landscapeId = this.getParams().getLandscapeId();
        if (landscapeId == null) return;
        LandscapeItem currentItem = this.currentItem.getValue();
        if (currentItem != null && Intrinsics.areEqual(currentItem.landscapeId, landscapeId)) return;
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
        LandscapeInfo.Companion companion = LandscapeInfo.Companion;
        // Remote, native and #random ids count as built-in; every other id is treated as a local
        // landscape that needs manifest info.
        boolean isBuiltIn = companion.isRemote(landscapeId) | companion.isNative(landscapeId)
                | Intrinsics.areEqual(landscapeId, "#random");
        boolean isLocal = !isBuiltIn;
        if (isLocal && (info == null || !info.hasManifest)) {
            this.showMissingLandscape(landscapeId);
            return;
        }
        LandscapeItem item = new LandscapeItem("", landscapeId);
        if (Intrinsics.areEqual(landscapeId, "#random")) {
            // #random resolves to the manager's random landscape; if there is none yet, the cover
            // stays as it is.
            item = this.categoryController.getRandomLandscape();
            if (item == null) return;
        } else if (isLocal) {
            if (info == null) throw new IllegalStateException("Required value was null.".toString());
            String category = this.categoryController.findCategoryForLandscape(landscapeId);
            if (category == null) {
                this.showMissingLandscape(landscapeId);
                return;
            }
            item = LandscapeItemFactory.Companion.create(category, info);
        } else {
            // A built-in id is named after its last URI path segment, or after the whole id when
            // there is none. Its thumbnail comes from the showcase for remote ids and from
            // NativeLandscapes for native ones.
            String lastPathSegment = Uri.parse(landscapeId).getLastPathSegment();
            item.name = lastPathSegment == null ? landscapeId : lastPathSegment;
            item.thumbnailUrl = companion.isRemote(landscapeId) ? ShowcaseLandscapeUtil.getThumbnailUrl(item.name)
                    : companion.isNative(landscapeId) ? NativeLandscapes.Companion.getThumbnailUrl(landscapeId) : null;
        }

        // Without a thumbnail the cover isn't changed. currentItem is set before updateCurrentItem
        // because that method does nothing while currentItem is null.
        if (item.thumbnailUrl == null) return;
        this.portraitMode.setValue(this.isPortrait());
        this.currentItem.setValue(item);
        this.updateCurrentItem(item);
    }

    /**
     * Moves the cover to the request's landscape, resolving the random row to a random landscape.
     * Nothing changes in selection-only mode or when the manager doesn't have the item.
     */
    private final void updateCover(LandscapeRequest request) {
        if (this.getParams().selectionOnly) return;
        if (Intrinsics.areEqual(request.getCategoryId(), "random")) {
            LandscapeItem item = this.categoryController.getRandomLandscape();
            if (item == null) return;
            this.updateCurrentItem(item);
            this.portraitMode.setValue(this.isPortrait());
            return;
        }
        LandscapeItem item = this.categoryController.findLandscape(request.getCategoryId(), request.getLandscapeId());
        if (item == null) return;
        this.updateCurrentItem(item);
        this.portraitMode.setValue(this.isPortrait());
    }

    /**
     * Stops the timer and drops its listeners, so no dispose tick arrives after the fragment is
     * shown or destroyed. With no timer it does nothing.
     */
    private final void cancelDisposeTimer() {
        Timer timer = disposeTimer;
        if (timer == null) return;
        Logger.info("LandscapeOrganizerViewModel", "cancelDisposeTimer");
        timer.stop();
        timer.onTick.removeAll();
        disposeTimer = null;
    }

    /**
     * Each call creates and starts a new timer and stores it in disposeTimer. Its tick reaches
     * onDisposeTimeTick through DisposeTimeListener.
     */
    private final void startDisposeTimer() {
        Logger.info("LandscapeOrganizerViewModel", "startDisposeTimer: ...");
        Timer timer = new Timer(DISPOSE_DELAY_MS, 1);
        timer.onTick.add(new DisposeTimeListener(this));
        timer.start();
        disposeTimer = timer;
    }

    /**
     * Shows the overlay only while the edit controller still wants the gallery and camera buttons
     * discovered, and only when it isn't already visible, so repeated resumes don't post it again.
     */
    private final void showDiscovery() {
        if (!editLandscapeController.isGalleryAndCameraButtonsDiscovery()) return;
        DiscoveryState discovery = overlayState.getValue();
        if (discovery != null && discovery.visible) return;
        overlayState.setValue(new DiscoveryState(true));
    }

    /**
     * Replaces the cover item and rebuilds the cover menu from the ids that onOptionsItemSelected
     * handles. Every item gets 16, disabled for author items, and 1. Native and remote items add
     * 256. Author items add 65536; with manifest info they add 1048576 when the manifest wants sky
     * and an enabled 16777216 when the sky was auto-masked. Author items then add 268435456, which
     * is enabled and retitled only in that auto-masked case.
     */
    private final void updateCurrentItem(LandscapeItem item) {
        LandscapeItem current = currentItem.getValue();
        // Does nothing until the cover holds an item, so callers that start from an empty cover
        // set currentItem themselves first.
        if (current == null) return;
        currentItem.setValue(item);

        ObservableValue<ActionModeState> stateHolder = menuState;
        ActionModeState state = new ActionModeState(true);
        boolean isAuthor = Intrinsics.areEqual(item.categoryId, "author");
        state.options.add(16);
        state.getEnabledStates().put(16, !isAuthor);

        state.options.add(1);
        state.getEnabledStates().put(1, true);

        LandscapeInfo.Companion isNative = LandscapeInfo.Companion;
        if (isNative.isNative(item.landscapeId) || isNative.isRemote(item.landscapeId)) {
            state.options.add(0x100);
            state.getEnabledStates().put(0x100, true);
        }

        // Sky editing options are offered for the user's own landscapes only
        if (isAuthor) {
            state.options.add(0x10000);
            boolean coloredSkyRequired = false;
            LandscapeInfo info = item.info;
            if (info != null) {
                if (info.getDefaultView().getManifest().getWantSky()) state.options.add(0x100000);
                coloredSkyRequired = info.getDefaultView().getManifest().getWasSkyAutoMasked();
                if (coloredSkyRequired) {
                    state.options.add(0x1000000);
                    state.getEnabledStates().put(0x1000000, true);
                }
            }
            state.options.add(0x10000000);
            if (coloredSkyRequired) {
                state.getTitles().put(0x10000000, Translator.translate("Cut the sky yourself"));
                state.getEnabledStates().put(0x10000000, true);
            }
        }

        stateHolder.setValue(state);
    }

    /**
     * Tells whether the picked landscape's membership in the author row differs from the current
     * selection's. An author landscape with no selection counts as a change, and so does a
     * selection in author with a pick outside it, or the reverse. Both in author, both outside, or
     * a non-author pick with no selection do not.
     */
    private final boolean isAuthorSelectionChanged(String landscapeId) {
        LandscapeItem item = categoryController.findLandscape("author", landscapeId);
        if (item != null && selectionHolder.getSelectedId() == null) return true;
        String selection = selectionHolder.getSelectedId();
        if (selection != null) {
            LandscapeItem selectedLandscape =
                    categoryController.findLandscape("author", selection);
            if (selectedLandscape != null && item == null) return true;
            if (selectedLandscape == null && item != null) return true;
        }
        return false;
    }

    /**
     * Puts a placeholder flagged isMissing on the cover with an inactive menu. onCategoryLoaded or
     * onItemsLoaded replace it once the landscape turns up in a row.
     */
    private final void showMissingLandscape(String landscapeId) {
        LandscapeItem item = new LandscapeItem("", landscapeId);
        item.isMissing = true;
        currentItem.setValue(item);
        portraitMode.setValue(isPortrait());
        menuState.setValue(new ActionModeState(false));
    }

    /**
     * Builds a fresh, collapsed toolbar from the params, with both buttons in the fab color. The
     * browse button shows only on KitKat and later when some app can handle the open-file intent.
     */
    @SuppressLint("ObsoleteSdkInt")
    private final ToolbarState createToolbarState() {
        ToolbarState toolbarState = new ToolbarState();
        toolbarState.visible = true;
        toolbarState.expanded = false;
        toolbarState.cameraVisible = landscapeOrganizerParams.showCamera;
        toolbarState.cameraColor = ContextCompat.getColor(this.getApplication(), yo.app.R.color.fab_color);
        toolbarState.photoVisible = landscapeOrganizerParams.showPhoto;
        toolbarState.photoColor = ContextCompat.getColor(this.getApplication(), yo.app.R.color.fab_color);
        boolean shareVisible = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Application application = this.getApplication();
            Intent openFileIntent = IntentUtils.getOpenFileIntent();
            if (PackageUtils.isIntentAvailable(application, openFileIntent)) shareVisible = true;
        }
        toolbarState.browseVisible = shareVisible;
        return toolbarState;
    }

    /**
     * Moves the selection to the request's landscape and clears that landscape's new flag.
     */
    private final void updateSelection(LandscapeRequest request) {
        if (request == null) return;
        LandscapeInfo info = LandscapeInfoCollection.get(request.getLandscapeId());

        LandscapeOrganizerParams params = this.getParams();
        String selectedId = params.getLandscapeId();
        String appliedId = request.getLandscapeId();
        // The old selection comes from the params id. SelectedLandscapeFilter finds it only while
        // its item is still marked selected, and it is then deselected. Deselecting before
        // selecting leaves selectionHolder on the new id.
        if (selectedId != null && !Intrinsics.areEqual(appliedId, selectedId)) {
            LandscapeItem selectedItem =
                    categoryController.findLandscapeWhere(selectedId, SelectedLandscapeFilter.Instance);
            if (selectedItem != null) {
                this.onItemSelectionChanged(selectedItem.categoryId, selectedItem.landscapeId, false);
            }
        }

        this.onItemSelectionChanged(request.getCategoryId(), request.getLandscapeId(), true);

        // A landscape without info is still selected; only the new-flag update is skipped.
        if (info == null) {
            Logger.warn("landscapeInfo is null");
            return;
        }

        info.setNew(false);
        info.apply();

        LandscapeInfoCollection.apply();
    }

    /**
     * Runs on the timer's tick; the view observes disposeTick.
     */
    private final void onDisposeTimeTick() {
        Logger.info("LandscapeOrganizerViewModel", "onDisposeTimeTick");
        this.disposeTick.setValue(Boolean.TRUE);
    }

    /**
     * Common end of a pick. A non-null request updates the selection, the row and the cover, in
     * that order, before the result is posted. A null request only posts the result with the given
     * code: 11 from back, 12 from the upgrade tap.
     */
    private final void finishWithResult(LandscapeRequest request, int resultCode) {
        if (request != null) {
            this.updateSelection(request);
            this.refreshCategoryItem(request);
            this.updateCover(request);
        }
        this.setResult(request, resultCode);
    }

    /**
     * The selection starts from the params landscape, before any categories are marked.
     */
    private final void initSelection(LandscapeOrganizerParams params) {
        selectionHolder.setSelectedId(params.getLandscapeId());
    }

    /**
     * With pendingSelection, which comes from the item's changed flag, the flag is consumed and an
     * update for that item is dispatched when its category lists it. Without it, the whole category
     * is invalidated and refreshed, but only when needsUpdate is set, and that flag is cleared so
     * this happens once.
     */
    private final void refreshCategoryItem(LandscapeRequest request) {
        if (request == null) return;
        boolean invalidate = request.isPendingSelection();
        if (invalidate) request.setPendingSelection(false);

        CategoryViewItem category = categoryController.getCategoryMap().get(request.getCategoryId());
        if (category == null) return;
        if (!invalidate) {
            if (!category.needsUpdate) return;
            category.needsUpdate = false;
            CategoryState categoryState = new CategoryState(category.id);
            categoryState.invalidate = true;
            this.categoryStates.setValue(categoryState);
            // The cleared new flag is saved through the showcase repository.
            this.categoryController.getShowcaseRepository().saveItemNewFlag(category);
            return;
        }
        LandscapeItem updated;
        Iterator<LandscapeItem> iterator = category.items.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(iterator.next().landscapeId, request.getLandscapeId())) break;
            index++;
        }
        // A landscape that its category doesn't list has no row item to update.
        if (index == -1) return;

        // The update carries the item's index in its row, so the view only rebinds that position.
        updated = category.items.get(index);
        ItemChange change = ItemChange.Companion.update(index, updated);
        this.itemEvents.dispatch(change);
    }

    /**
     * A landscape file opened through the creator counts as picked from the recent row, with its
     * URI string as the id.
     */
    private void onLandscapeFileCreated(Uri uri) {
        this.finishWithResult(new LandscapeRequest(uri.toString(), "recent", null), 10);
    }

    /**
     * Titled items show their title, or an empty string when that title is null. Untitled items in
     * the random row show "Random landscape", and any other untitled item shows "Landscape", both
     * translated.
     */
    private final void updateTitle(LandscapeItem item) {
        ObservableValue<String> title = this.title;
        String text;
        if (item.hasTitle) {
            text = item.title;
            if (text == null) {
                text = "";
            }
        } else if (Intrinsics.areEqual(item.categoryId, "random")) {
            text = Translator.translate("Random landscape");
        } else {
            text = Translator.translate("Landscape");
        }
        title.setValue(text);
    }

    /**
     * Updates selectionHolder first, even when the category or item isn't found, then flags the
     * item and dispatches an update at its index. Deselecting sets the holder to null, so a
     * deselect must come before the select that follows it.
     */
    private final void onItemSelectionChanged(String categoryId, String itemId, boolean selected) {
        LandscapeItem item;

        Logger.debug("LandscapeOrganizerViewModel", "onItemSelectionChanged: cat=" + categoryId + ", lid=" + itemId + " selected " + selected);

        selectionHolder.setSelectedId(selected ? itemId : null);

        CategoryViewItem category = categoryController.getCategory(categoryId);
        if (category == null) return;

        Iterator<LandscapeItem> iterator = category.items.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                item = null;
                break;
            }
            LandscapeItem element = iterator.next();
            if (!Intrinsics.areEqual(element.landscapeId, itemId)) continue;
            item = element;
            break;
        }
        if (item == null) return;

        item.selected = selected;
        int index = category.items.indexOf(item);
        ItemChange event = ItemChange.Companion.update(index, item);
        this.itemEvents.dispatch(event);
    }

    /**
     * Runs for each categories list from the manager. It may hide thumbnails, marks selected
     * items, looks for the landscape to open, hands the category map to action mode, lays out the
     * native row for the orientation, posts progress and showcase state, and may move the cover to
     * the selection.
     */
    private final void onItemsLoaded(List<CategoryViewItem> categories) {
        long startTime = System.currentTimeMillis();
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onItemsLoaded: categories count ", categories.size()));

        String selectedId = selectionHolder.getSelectedId();
        // With no selection or a built-in one, rows other than native follow thumbnailsLoaded, so
        // their thumbnails stay hidden until onThumbnailLoadingFinished.
        if (selectedId == null || LandscapeIdUtils.isBuiltIn(selectedId)) {
            for (int i = 0; i < categories.size(); i++) {
                CategoryViewItem category = categories.get(i);
                if (!Intrinsics.areEqual("native", category.id)) category.showThumbnails = this.thumbnailsLoaded;
            }
        }

        // Marks the selected items and looks for the landscape to scroll to
        int scrollCategory = -1;
        int scrollItem = -1;
        LandscapeItem selectedItem = null;
        boolean found = false;
        // Scan order is category by category, item by item. Its indices feed
        // performScrollAfterItemLoad, and -1 means the open landscape wasn't found.
        for (int categoryIndex = 0; categoryIndex < categories.size(); categoryIndex++) {
            CategoryViewItem category = categories.get(categoryIndex);
            for (int itemIndex = 0; itemIndex < category.items.size(); itemIndex++) {
                LandscapeItem item = category.items.get(itemIndex);
                // With no selection the default item is selected; otherwise the item whose id
                // matches. With no open id the scan stops at the first selected item. With an open
                // id it keeps going until that id is found, and items past the stop point keep
                // their previous flag.
                boolean selected = (selectedId == null && item.isDefault)
                        || (selectedId != null && Intrinsics.areEqual(selectedId, item.landscapeId));
                item.selected = selected;
                if (selected) {
                    selectedItem = item;
                    if (landscapeOrganizerParams.openLandscapeId == null) {
                        found = true;
                    }
                }
                String openLandscapeId = landscapeOrganizerParams.openLandscapeId;
                if (openLandscapeId != null && Intrinsics.areEqual(openLandscapeId, item.landscapeId)) {
                    scrollItem = itemIndex;
                    scrollCategory = categoryIndex;
                    found = true;
                }
                if (found) break;
            }
            if (found) break;
        }

        if (RsFlags.isDebug) {
            for (int i = 0; i < categories.size(); i++) {
                CategoryViewItem category = categories.get(i);
                String categoryId = category.id;
                boolean loaded = !category.loading;
                int size = category.items.size();
                Logger.debug("LandscapeOrganizerViewModel",
                        "onItemsLoaded: category=" + categoryId + ", loaded=" + loaded + ", item count=" + size);
            }
        }

        Map<String, CategoryViewItem> map = this.categoryController.getCategoryMap();
        if (map == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        this.actionModeController.setCategories(map);

        // The native row uses the landscape layout outside portrait. The native category must
        // exist; its absence throws.
        boolean isPortrait = this.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        CategoryViewItem nativeCategory = map.get("native");
        if (nativeCategory == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        nativeCategory.landscapeLayout = !isPortrait;

        Logger.info("LandscapeOrganizerViewModel",
                "onItemsLoaded: items loading finished in " + (System.currentTimeMillis() - startTime) + " ms");

        this.itemsLoaded.setValue(Boolean.TRUE);

        // Shows a wait message while the creator is still working and clears progress otherwise.
        // postValue delivers these on a later main-thread pass.
        if (!LandscapeCreator.Companion.isInProgress()) progressMessages.postValue(LandscapeProperty.NONE);
        else progressMessages.postValue(new LandscapeProperty(true, "Please wait..."));

        // The showcase repository must already hold a resource here, since it is read without a
        // null check.
        Resource<List<CategoryViewItem>> resource = categoryController.getShowcaseRepository().getResultData().getValue();
        ResourceState state = resource.isSuccess() ? ResourceState.Companion.success() :
                resource.isError() ? ResourceState.Companion.error() : ResourceState.Companion.loading();
        resourceState.postValue(state);

        // The automatic scroll waits while a restore runs and happens at most once, since
        // performScrollAfterItemLoad clears scrollAfterLoad.
        if (!this.restoring && this.scrollAfterLoad) this.performScrollAfterItemLoad(scrollCategory, scrollItem);

        LandscapeItem current = currentItem.getValue();
        // The cover is forced to the selection when it is empty or shows the missing placeholder.
        // It is skipped when the selection's category holds an item flagged missing.
        boolean mandatoryScroll = current == null ? true : current.isMissing;

        if (selectedItem != null && mandatoryScroll) {
            CategoryViewItem category = null;
            for (CategoryViewItem element : categories) {
                if (Intrinsics.areEqual(element.id, selectedItem.categoryId)) {
                    category = element;
                    break;
                }
            }
            LandscapeItem remote = null;
            if (category != null && category.items != null) {
                for (LandscapeItem element : category.items) {
                    if (element.isMissing) {
                        remote = element;
                        break;
                    }
                }
            }
            if (remote == null) {
                updateCurrentItem(selectedItem);
            }
        }
        // The title always follows the selected item when one was found.
        if (selectedItem != null) updateTitle(selectedItem);

        Logger.info("LandscapeOrganizerViewModel",
                "onItemsLoaded: finished in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Handles the landscape card's result. Code 11 is ignored; any other code needs an intent with
     * extras or throws. Code 12 only records bindingPropItem, and 13 marks the result modified and
     * reloads the author row. Any other code with a data URI picks the card's item.
     */
    private final void onLandscapeCardResult(int resultCode, Intent intent) {
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onLandscapeCardResult: ", resultCode));
        if (resultCode == 11) return;

        Intent intent2 = intent;
        if (intent2 == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        Bundle bundle = intent2.getExtras();
        if (bundle == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        // bindingPropItem is read before the code is checked, so even code 12 keeps the binding
        // chosen on the card.
        if (intent.hasExtra("bindingPropItem")) this.bindingPropItem = bundle.getInt("bindingPropItem");
        if (resultCode == 12) {
            return;
        } else if (resultCode == 13) {
            this.modified = true;
            this.reloadAuthorCategory();
        } else if (intent.getData() != null) {
            if (intent.getBooleanExtra("edited", false)) this.modified = true;

            Parcelable parcelable = intent.getParcelableExtra("item");
            if (parcelable == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            LandscapeItem landscapeItem = (LandscapeItem) parcelable;
            // An item from the random row is replaced by that row's first item before it is
            // picked.
            if (Intrinsics.areEqual("random", landscapeItem.categoryId)) {
                CategoryViewItem category = categoryController.getCategory("random");
                if (category == null) {
                    throw new IllegalStateException("Required value was null.".toString());
                }
                landscapeItem = category.items.get(0);
            }
            // The scroll comes first so the list highlights the item as the result goes out.
            this.scrollToLandscapeItem(landscapeItem);
            this.finishWithResult(LandscapeRequest.Companion.fromViewItem(landscapeItem), 10);
        }
    }

    private final void reloadAuthorCategory() {
        this.categoryController.reloadCategoryItems("author");
    }

    private final LocationManager getLocationManager() {
        return SettingsHolder.Companion.getLocationManager();
    }

    /**
     * Ends a restore. It reports whether the author row has landscapes, hides loading, and selects
     * that row's index when it has some. The values are posted, so observers get them on a later
     * main-thread pass.
     */
    private final void onRestoringFinished(List<CategoryViewItem> categories) {
        Logger.info("LandscapeOrganizerViewModel", "onRestoringFinished:");
        CategoryViewItem next;
        Iterator<CategoryViewItem> iterator = categories.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            CategoryViewItem element = iterator.next();
            if (!Intrinsics.areEqual("author", element.id)) continue;
            next = element;
            break;
        }
        CategoryViewItem resultCategory = next;
        String message = Translator.translate("Your landscapes restored");
        boolean landscapesFound = resultCategory != null && !resultCategory.items.isEmpty();
        if (!landscapesFound) message = Translator.translate("No landscapes found");
        messages.postValue(new ErrorMessage(message, true));
        loadingState.postValue(Boolean.FALSE);
        if (landscapesFound) {
            int index = CollectionsKt.indexOf(categories, resultCategory);
            selectedCategory.postValue(index);
        }
        // Cleared last; from here on, onItemsLoaded may scroll again.
        restoring = false;
    }

    /**
     * Each manager state first goes through onCategoryLoaded, then reaches the mediator's
     * observers, and then, while scrollAfterLoad holds, scrolls to that category's selected item.
     */
    private void onManagerCategoryState(MediatorLiveData<CategoryState> mediator, CategoryState state) {
        this.onCategoryLoaded(state);
        mediator.setValue(state);
        if (this.scrollAfterLoad) {
            CategoryViewItem category = this.categoryController.getCategory(state.categoryId);
            if (category != null) {
                // Scrolls to the selected item once its category has been loaded
                int itemIndex = 0;
                Iterator<LandscapeItem> iterator = category.items.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        itemIndex = -1;
                        break;
                    }
                    if (iterator.next().selected) break;
                    itemIndex++;
                }
                int categoryIndex = -1;
                List<CategoryViewItem> list = this.categoryController.getCategories().getValue();
                if (list != null) {
                    int index = 0;
                    for (CategoryViewItem element : list) {
                        if (Intrinsics.areEqual(element.id, state.categoryId)) {
                            categoryIndex = index;
                            break;
                        }
                        index++;
                    }
                }
                // Example: author at index 2 with its fourth item selected gives ScrollRequest(2,
                // 3). scrollAfterLoad is cleared only when both indices were found, so a row
                // without a selection leaves the scroll for a later state.
                if (itemIndex >= 0 && categoryIndex >= 0) {
                    this.scrollAfterLoad = false;
                    ScrollRequest command = new ScrollRequest(categoryIndex, itemIndex);
                    command.scrollToCategory = false;
                    command.smooth = this.landscapeOrganizerParams.smoothScroll;
                    this.scrollCommands.setValue(command);
                }
            }
        }
    }

    /**
     * A landscape created or edited by the editor is marked modified and picked from the author
     * row under its new title. Missing data or a missing id throws.
     */
    private final void handleCreateLandscapeResult(EditedLandscape data) {
        if (data == null) {
            String message = "Required value was null.".toString();
            throw new IllegalStateException(message);
        }
        this.modified = true;
        String landscapeId = data.id;
        if (landscapeId == null) {
            String message = "Required value was null.".toString();
            throw new IllegalStateException(message);
        }
        String title = data.title;
        this.finishWithResult(new LandscapeRequest(landscapeId, "author", title), 10);
    }

    private final boolean isPortrait() {
        return this.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Only result 10 with a data URI sets the user storage root and reloads the user rows;
     * anything else is ignored.
     */
    private final void onStorageSelected(int resultCode, Intent intent) {
        if (resultCode != 10) return;
        if ((intent == null ? null : intent.getData()) == null) return;
        Uri uri = intent.getData();
        if (uri == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        HostModel.getUserStorage().setRootUri(uri);
        this.reloadUserLandscapes();
    }

    private final void onMigrationFinished() {
        reloadUserLandscapes();
    }

    /**
     * Sets restoring before reloading, so the author row's next state ends the restore through
     * onRestoringFinished and shows its message.
     */
    private final void reloadUserLandscapes() {
        this.restoring = true;
        categoryController.reloadCategoryItems("author");
        categoryController.reloadCategoryItems("recent");
    }

    /**
     * Passes the params to the manager, the editor and action mode; readParams calls it before
     * initSelection.
     */
    private final void applyParams(LandscapeOrganizerParams params) {
        categoryController.applyOrganizerParams(params);
        editLandscapeController.initialize(params);
        actionModeController.setSelectedLandscapeId(params.getLandscapeId());
    }

    // Maps the action mode controller's request codes to activity request codes
    private final int toActionModeRequestCode(int flags) {
        // 1 becomes 6 and 2 becomes 7. onActivityResult sends 6 to the action mode controller and
        // 7 to the edit controller, and any other code throws an Error.
        switch (flags) {
            default: {
                throw new Error(Intrinsics.stringPlus("Unexpected code ", Integer.valueOf(flags)));
            }
            case 1: {
                return 6;
            }
            case 2:
        }

        return 7;
    }

    /**
     * The editor's only permission code, 1, becomes 124; any other code throws an Error.
     */
    private final int toPermissionRequestCode(int code) {
        switch (code) {
            default: {
                throw new Error(Intrinsics.stringPlus("Unexpected code ", Integer.valueOf(code)));
            }
            case 1:
        }

        return 124;
    }

    // Maps the edit controller's request codes to activity request codes
    private final int toEditRequestCode(int code) {
        // 1 becomes 2 (camera result), 2 becomes 3 (photo pick), 3 becomes 9 (landscape update)
        // and 4 becomes 7 (edit result), matching the cases in onActivityResult. Any other code
        // throws an Error.
        switch (code) {
            default: {
                throw new Error(Intrinsics.stringPlus("Unexpected code ", Integer.valueOf(code)));
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 9;
            }
            case 4:
        }

        return 7;
    }

    /**
     * Asks the view to open the landscape card under request code 16, whose result returns to
     * onLandscapeCardResult. The arguments carry the location name, the binding mode, the current
     * bindingPropItem and an optional action.
     */
    private final void postLandscapeCard(LandscapeItem landscapeItem, String action) {
        Bundle bundle = LandscapeCardFragment.Companion.createArguments(
                this.landscapeOrganizerParams.getLocation().getName(),
                this.landscapeOrganizerParams.isLocationBinding,
                landscapeItem,
                false,
                this.bindingPropItem,
                action);
        EditorLaunchRequest request = new EditorLaunchRequest(0, null, null, 7, null);
        request.requestCode = 16;
        request.extras = bundle;
        this.navigationEvents.setValue(request);
    }

    /**
     * Marks the request as shown, so onViewCreated won't open it again after recreation.
     */
    private final void openLandscapeFromRequest(OpenLandscapeRequest data) {
        this.postLandscapeCard(data.getItem(), data.getAction());
        this.commentOpened = true;
    }

    /**
     * Posts one scroll to the open landscape when both indices are found, and clears
     * scrollAfterLoad so it doesn't repeat.
     */
    private final void performScrollAfterItemLoad(int category, int pos) {
        String openLandscapeId = this.landscapeOrganizerParams.openLandscapeId;
        boolean verticalScroll = true;
        // The category list itself scrolls too when an open id is given or on TV.
        if (openLandscapeId == null && !DeviceInfo.isTv) verticalScroll = false;
        Logger.info("LandscapeOrganizerViewModel",
                "performScrollAfterItemLoad: scroll to cat=" + category + ", pos=" + pos + ", verticalScroll=" + verticalScroll);
        // The indices come from onItemsLoaded's search for the open landscape, so with no open id
        // both are -1 and nothing is posted.
        if (category > -1 && pos > -1) {
            this.scrollAfterLoad = false;
            ScrollRequest command = new ScrollRequest(category, pos);
            command.scrollToCategory = verticalScroll;
            command.smooth = this.landscapeOrganizerParams.smoothScroll;

            this.scrollCommands.postValue(command);
        }
    }

    /**
     * For result 10 with a data URI: a type LandscapeFiles doesn't recognise shows an error, a
     * landscape file goes to the creator, and any other recognised file goes to the editor's photo
     * flow.
     */
    private final void onBrowseFileResult(int resultCode, Intent intent) {
        if (resultCode != 10) return;
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onBrowseFileResult: ", data));
        Application application = this.getApplication();
        LandscapeFiles.LandscapeFileInfo lfi = LandscapeFiles.getFileInfo(application, data);
        if (lfi == null) {
            this.messages.setValue(new ErrorMessage(
                    Translator.translate("Landscape file must have an .yla or image extension?"),
                    false));
            return;
        }
        if (lfi.isLandscapeFile) {
            this.landscapeCreator.openLandscapeFile(data);
            return;
        }
        editLandscapeController.processPhoto(data, false, false);
    }

    /**
     * Null removes the overlay entirely, unlike DiscoveryState(false).
     */
    private final void hideDiscovery() {
        overlayState.setValue(null);
    }

    /**
     * While discovery is on, the camera tap hides the overlay and logs an analytics event before
     * the editor opens the camera.
     */
    public final void onOpenCameraClick() {
        if (editLandscapeController.isGalleryAndCameraButtonsDiscovery()) {
            hideDiscovery();
            Analytics.instance.logEvent("lo_discovery_open_camera", null);
        }
        editLandscapeController.onOpenCamera();
    }

    /**
     * Portrait mode holds only in portrait and outside selection-only mode. The author row is
     * redrawn whenever it has items.
     */
    public final void onConfigurationChanged() {
        Logger.info("LandscapeOrganizerViewModel", "onConfigurationChanged");
        ObservableValue<Boolean> portrait = portraitMode;
        boolean bl = isPortrait() && !getParams().selectionOnly;
        portrait.setValue(bl);
        Map<String, CategoryViewItem> map = categoryController.getCategoryMap();
        CategoryViewItem authorCategory = map.get("author");
        if (authorCategory != null && authorCategory.items != null && !authorCategory.items.isEmpty()) {
            CategoryState state = new CategoryState("author");
            state.invalidate = true;
            categoryStates.setValue(state);
        }

        boolean portraitMode = isPortrait();
        CategoryViewItem nativeCategory = map.get("native");
        if (nativeCategory == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        // The native row is redrawn only when its layout actually flips; a visible discovery
        // overlay is then posted again as a new visible state.
        if (nativeCategory.landscapeLayout != !portraitMode) {
            nativeCategory.landscapeLayout = !portraitMode;
            CategoryState state = new CategoryState(nativeCategory.id);
            state.invalidate = true;
            categoryStates.setValue(state);
            DiscoveryState discovery = overlayState.getValue();
            if (discovery != null ? discovery.visible : false) overlayState.setValue(new DiscoveryState(true));
        }
    }

    /**
     * A cover tap ends an active action mode instead of opening anything. An empty or missing
     * cover does nothing, and the random row resolves to a random landscape, which must exist or
     * the call throws.
     */
    public final void onCoverClick() {
        Logger.info("LandscapeOrganizerViewModel", "onCoverClick:");
        if (actionModeController.getActionModeState().getValue().active) {
            actionModeController.finishActionMode();
            return;
        }
        LandscapeItem item = currentItem.getValue();
        if (item == null) return;
        if (item.isMissing) return;
        if (Intrinsics.areEqual("random", item.categoryId)) {
            item = categoryController.getRandomLandscape();
            if (item == null) throw new IllegalStateException("Required value was null.".toString());
        }
        postLandscapeCard(item, null);
    }

    public final void onDiscoveryCloseClick() {
        overlayState.setValue(new DiscoveryState(false));
    }

    public final void onActionModeActionClick() {
        actionModeController.onActionClick();
    }

    /**
     * Cancels a pending dispose; must run on the main thread.
     */
    public final void onDestroyFragment() {
        Logger.info("LandscapeOrganizerViewModel", "onDestroyFragment");
        ThreadCheck.assertMainThread();
        this.cancelDisposeTimer();
    }

    public final void onBrowsePhotoClick() {
        if (editLandscapeController.isGalleryAndCameraButtonsDiscovery()) {
            hideDiscovery();
            Analytics.instance.logEvent("lo_discovery_browse_for_photo", null);
        }
        editLandscapeController.onBrowseForPhoto();
    }

    /**
     * Builds a request for write storage access under code 123. Only a non-empty result whose
     * first entry is 0 (granted) moves on to the folder picker.
     */
    public final PermissionRequest createStoragePermissionRequest() {
        PermissionRequest form = new PermissionRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        form.requestCode = 123;
        form.message = Translator.translate("A permission required to open files");
        form.callback = new PermissionResultCallback() {
            @Override
            public void onResult(int[] grantResults) {
                if (grantResults.length == 0) return;
                if (grantResults[0] != 0) return;
                askForRestoreFolder();
            }
        };
        return form;
    }

    /** Asks for the storage folder whose landscapes a restore brings into the user's (request 13, a document tree). */
    private void askForRestoreFolder() {
        EditorLaunchRequest request = new EditorLaunchRequest(0, null, null, 7, null);
        request.requestCode = 13;
        this.navigationEvents.setValue(request);
    }

    /**
     * Replaces the params from the bundle, applies them to the manager, the editor and action
     * mode, and then sets the selection. Must run before any method that reads getParams.
     */
    public final void readParams(Bundle arguments) {
        this.landscapeOrganizerParams = LandscapeOrganizerParams.Companion.fromBundle(arguments);
        this.applyParams(this.landscapeOrganizerParams);
        this.initSelection(this.landscapeOrganizerParams);
    }

    /**
     * Starts the ten-minute dispose timer; onShowFragment or onDestroyFragment cancel it.
     */
    public final void onHideFragment() {
        Logger.info("LandscapeOrganizerViewModel", "onHideFragment");
        ThreadCheck.assertMainThread();
        this.startDisposeTimer();
    }

    public final ActionModeController getActionModeController() {
        return this.actionModeController;
    }

    public final void onHostReady() {
        this.ready = true;
    }

    public final ObservableValue<ActionModeState> getActionModeState() {
        return this.actionModeController.getActionModeState();
    }

    public final LiveData<EditorLaunchRequest> getNavigationRequests() {
        return this.navigationEvents;
    }

    /**
     * Finishes with code 12 and no landscape, and closes the alert.
     */
    public final void onInstallFullVersionClick() {
        Logger.info("LandscapeOrganizerViewModel", "onInstallFullVersionClick:");
        this.finishWithResult(null, 12);
        this.alertEvents.setValue(new BindingDialogState(false));
    }

    public final LiveData<Boolean> getItemsLoaded() {
        return this.itemsLoaded;
    }

    /**
     * Only an item marked failed reloads its row; other taps on retry do nothing.
     */
    public final void onItemRetryClick(LandscapeItem viewItem) {
        if (viewItem.failed) {
            this.categoryController.reloadCategoryItems(viewItem.categoryId);
        }
    }

    public final LiveData<ScrollRequest> getScrollCommands() {
        return this.scrollCommands;
    }

    /**
     * In action mode the tap goes to the controller. Otherwise a premium item without the full
     * version shows the locked dialog on TV.
     */
    public final void onItemClick(int position, LandscapeItem item) {
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onItemClick: ", item));
        if (getActionModeState().getValue().active) {
            this.actionModeController.onItemClick(position, item);
            return;
        }
        LicenseManager settings = SettingsHolder.Companion.getLicenseManager();
        boolean locked = item.isPremium && !settings.isFullVersion();
        boolean isTv = DeviceInfo.isTv;
        if (isTv && locked) {
            this.alertEvents.setValue(new LandscapeDialogState(true, item.landscapeId));
            return;
        }
        // On a phone outside selection-only mode the tap opens the card, with the random row
        // resolved first. On TV or in selection-only mode it picks the item at once with code 10.
        if (!isTv && !this.getParams().selectionOnly) {
            if (Intrinsics.areEqual("random", item.categoryId)) {
                item = this.categoryController.getRandomLandscape();
                if (item == null) throw new IllegalStateException("Required value was null.".toString());
            }
            this.postLandscapeCard(item, null);
        } else {
            this.finishWithResult(LandscapeRequest.Companion.fromViewItem(item), 10);
        }
    }

    public final LiveData<Integer> getSelectedCategory() {
        return this.selectedCategory;
    }

    /**
     * Each call builds a new mediator over three sources. Manager states pass through
     * onManagerCategoryState, while this model's and action mode's states go straight through.
     */
    public final LiveData<CategoryState> getCategoryStates() {
        MediatorLiveData<CategoryState> mediator = new MediatorLiveData<>();
        mediator.addSource(this.categoryStates, state -> mediator.setValue(state));
        mediator.addSource(this.actionModeController.getCategoryStates(), state -> mediator.setValue(state));
        mediator.addSource(this.categoryController.getState(), state -> onManagerCategoryState(mediator, state));
        return mediator;
    }

    public final LiveData<DiscoveryState> getDiscoveryState() {
        return this.overlayState;
    }

    public final LiveData<BindingDialogState> getDialogStates() {
        return this.dialogEvents;
    }

    public final EditLandscapeController getEditLandscapeController() {
        return this.editLandscapeController;
    }

    /**
     * Reloads the whole row of the edited landscape.
     */
    public final void onLandscapeEditedFromCategory(LandscapeItem landscapeViewItem) {
        Logger.info("LandscapeOrganizerViewModel", "onLandscapeEditedFromCategory:");
        this.categoryController.reloadCategoryItems(landscapeViewItem.categoryId);
    }

    public final MutableLiveData<ToolbarState> getToolbarState() {
        return this.toolbarState;
    }

    public final void continueLandscapeCreation() {
        this.landscapeCreator.continueCreation();
    }

    public final LiveData<Boolean> getDisposeEvents() {
        return this.disposeTick;
    }

    /**
     * Scrolls the list to the item and picks it with code 10.
     */
    public final void onLandscapeSelected(LandscapeItem landscapeItem) {
        this.scrollToLandscapeItem(landscapeItem);
        this.finishWithResult(LandscapeRequest.Companion.fromViewItem(landscapeItem), 10);
    }

    public final ObservableValue<List<CategoryViewItem>> getCategories() {
        return this.categoryController.getCategories();
    }

    /**
     * All items are taken to share the first item's category. A null list is ignored, but an empty
     * one makes CollectionsKt.first throw.
     */
    public final void onLandscapesDeletedFromCategory(List<? extends LandscapeItem> landscapeViewItems) {
        if (landscapeViewItems == null) return;
        Logger.info("LandscapeOrganizerViewModel",
                Intrinsics.stringPlus("onLandscapesDeletedFromCategory: count=", landscapeViewItems.size()));
        this.categoryController.onLandscapesDeleted(CollectionsKt.first(landscapeViewItems).categoryId, landscapeViewItems);
    }

    public final LandscapeOrganizerParams getParams() {
        return this.landscapeOrganizerParams;
    }

    /**
     * Asks the view to open the tutorial page in the current UI language under request code 10.
     */
    public final void openTutorial() {
        EditorLaunchRequest request = new EditorLaunchRequest(0, null, null, 7, null);
        request.uri = Uri.parse(Intrinsics.stringPlus("http://tutorials.example/tutorial/create_photo_landscape/",
                Translator.toUrlLanguage(Translator.getLanguage())));
        request.requestCode = 10;
        navigationEvents.setValue(request);
    }

    /**
     * Starts action mode on a selectable item when none is active, and returns whether the long
     * click was used.
     */
    public final boolean onItemLongClick(int position, LandscapeItem viewItem) {
        ActionModeState state = getActionModeState().getValue();
        boolean processed = viewItem.selectable && !state.active;
        if (processed) this.actionModeController.startActionMode(position, viewItem);
        return processed;
    }

    public final Signal<CategoryViewItem> getCategoryEvents() {
        return this.categoryEvents;
    }

    /**
     * When the menu is expanded, a tap collapses it and keeps its state. Otherwise a fresh state
     * is built and expanded.
     */
    public final void toggleFabMenu() {
        ToolbarState toolbarState = this.toolbarState.getValue();
        boolean expanded = toolbarState != null && toolbarState.expanded;
        if (expanded) {
            toolbarState.expanded = false;
            this.toolbarState.setValue(toolbarState);
            return;
        }

        toolbarState = this.createToolbarState();
        DiscoveryState state = this.getDiscoveryState().getValue();
        // While the discovery overlay is visible, both buttons get the highlight color, and a
        // pending highlight is marked as done and posted.
        if (state != null && state.visible) {
            toolbarState.photoColor = -16667815;
            toolbarState.cameraColor = -16667815;

            if (state.highlightPending) {
                state.highlightPending = false;
                state.highlighted = true;
                this.overlayState.setValue(state);
            }
        }

        toolbarState.expanded = true;

        this.toolbarState.setValue(toolbarState);
    }

    public final Signal<Bundle> getCategoryScreenRequests() {
        return this.categoryScreenRequests;
    }

    /**
     * Opens a category's full list under the location name and binding mode. While action mode is
     * active, the tap only ends it.
     */
    public final void onMoreClick(CategoryViewItem item) {
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onMoreClick: ", item));
        if (actionModeController.getActionModeState().getValue().active) {
            actionModeController.finishActionMode();
            return;
        }
        // Large categories are passed without their items
        CategoryViewItem category = item.items.size() > 500 ? new CategoryViewItem(item.id, item.title) :
                item.copy();
        // Categories of more than 500 items travel as an empty copy with just the id and title.
        Bundle bundle = CategoryItemsFragment.Companion.createArguments(
                landscapeOrganizerParams.getLocation().getName(),
                landscapeOrganizerParams.isLocationBinding,
                category);

        // Debug builds log the parceled size of the full category, not of the copy sent.
        if (RsFlags.isDebug) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(item, 0);
            byte[] data = parcel.marshall();
            parcel.recycle();
            Logger.info("LandscapeOrganizerViewModel",
                    Intrinsics.stringPlus("onMoreClick: parcel size=", data.length));
        }
        categoryScreenRequests.dispatch(bundle);
    }

    public final LiveData<PermissionRequest> getPermissionRequests() {
        return this.permissionRequests;
    }

    /**
     * Routes a cover-menu option built by updateCurrentItem. 1 or 256 open the card, 65536 opens
     * the crop, 1048576 the sky editor, 16777216 the outline, and 268435456 the cut-sky hint;
     * other ids do nothing. An empty cover ignores every option.
     */
    public final void onOptionsItemSelected(int itemId) {
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onOptionsItemSelected: ", itemId));
        LandscapeItem item = currentItem.getValue();
        if (item == null) return;
        if (itemId == 1 || itemId == 256) postLandscapeCard(item, null);
        else if (itemId != 65536) {
            if (itemId != 1048576) {
                if (itemId != 16777216) {
                    if (itemId == 268435456) editLandscapeController.showCutSkyHint();
                } else editLandscapeController.onOutlineRequested(item);
            } else editLandscapeController.onSkyEditorRequested(item);
        } else editLandscapeController.onCropRequested(item);
    }

    public final LiveData<LandscapeProperty> getProgress() {
        return this.progressMessages;
    }

    /**
     * With user storage enabled and no YoWindow folder, storage is reset and restoration is
     * delegated to the host. With a folder whose URI matches the storage root, the creator
     * restores from it; with any other URI, a folder picker is requested under code 13. Without
     * user storage, a pending restoration goes to the host; otherwise the folder picker is requested
     * once the app has read permission, which it asks for first.
     */
    public final void onRestoreUserItemsClick() {
        Logger.info("LandscapeOrganizerViewModel", "onRestoreUserItemsClick");
        UserStorage storage = HostModel.getUserStorage();
        if (storage.isEnabled()) {
            if (storage.getFolder(UserStorage.Folder.YOWINDOW) == null) {
                storage.reset();
                Function1<? super HostActions.Action, Unit> action = this.onAction;
                if (action != null) {
                    action.invoke(HostActions.Action.RESTORATION);
                }
                return;
            }
            Uri storageUri = StorageUtils.getStorageUri(LibContext.getInstance().getContext());
            if (storageUri == null) throw new IllegalStateException("Required value was null.".toString());

            String uri = storageUri.toString();
            // The decoded tree URI is rewritten into root form so it can be compared with the
            // app's storage root URI.
            Uri yoWindowUri =
                    Uri.parse(StringsKt.replace(Uri.decode(uri), "tree/primary:/document/primary:", "root/primary", false));
            if (Intrinsics.areEqual(IntentUtils.getStorageRootUri(this.getApplication()), yoWindowUri)) {
                this.landscapeCreator.restoreFromStorage(storageUri);
                return;
            }
            askForRestoreFolder();
            return;
        }
        // Without user storage, a pending restoration is left to the host.
        if (HostModel.restorationPending) {
            Function1<? super HostActions.Action, Unit> action = this.onAction;
            if (action != null) {
                action.invoke(HostActions.Action.RESTORATION);
            }
            return;
        }
        Application application = this.getApplication();
        // Read access decides between going straight to the folder picker and asking for
        // permission first, whose callback then opens the picker.
        if (PackageUtils.hasPermission(application, "android.permission.READ_EXTERNAL_STORAGE")) {
            askForRestoreFolder();
        } else {
            this.permissionRequests.setValue(createStoragePermissionRequest());
        }
    }

    /**
     * Releases the listeners and controllers that this model registered, cancels the migration and
     * the dispose timer, and detaches from the location manager.
     */
    @Override
    protected void onCleared() {
        itemEvents.removeAll();
        title.removeAll();
        menuState.removeAll();
        currentItem.removeAll();
        categoryEvents.removeAll();
        categoryScreenRequests.removeAll();
        editLandscapeController.disposeSignals();
        landscapeCreator.getLandscapeCreated().removeObserver(uriObserver);
        actionModeController.dispose();
        categoryController.getShowcaseRepository().getResultData().removeListener(showcaseResourceObserver);
        categoryController.dispose();
        migrationController.cancel();
        cancelDisposeTimer();
        storageDialogRequests.removeAll();
        getLocationManager().onChange.removeListener(locationChangeListener);
    }

    public final LiveData<Boolean> getLoadingState() {
        return this.loadingState;
    }

    public final LiveData<LandscapeResult> getResult() {
        return this.resultEvents;
    }

    /**
     * Asks the showcase repository for its next page, which also retries after an error.
     */
    public final void onRetryShowcaseLoad() {
        Logger.info("LandscapeOrganizerViewModel", "onRetryShowcaseLoad");
        this.categoryController.getShowcaseRepository().loadMore();
    }

    public final LiveData<ResourceState> getResourceState() {
        return this.resourceState;
    }

    /**
     * Pairs with the restore in onViewCreated, which reads the editor, the creator and the
     * comment_opened key back in the same way.
     */
    public final void onSaveInstanceState(Bundle outState) {
        this.editLandscapeController.onSaveInstanceState(outState);
        this.landscapeCreator.saveState(outState);
        outState.putBoolean("comment_opened", this.commentOpened);
    }

    public final LiveData<ErrorMessage> getMessages() {
        return this.messages;
    }

    /**
     * Cancels a pending dispose and reloads the random row when the params landscape is #random.
     * Native items that NativeLandscapes reports as needing a refresh are redrawn, and then the
     * initial landscape goes on the cover.
     */
    public final void onShowFragment() {
        Logger.info("LandscapeOrganizerViewModel", "onShowFragment");
        ThreadCheck.assertMainThread();
        this.cancelDisposeTimer();
        // The native category must exist, or the lookup below throws.
        if (Intrinsics.areEqual("#random", landscapeOrganizerParams.getLandscapeId())) this.categoryController.reloadCategoryItems("random");
        CategoryViewItem nativeCategory = this.categoryController.getCategory("native");
        if (nativeCategory == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        // Walks every native item by index; an empty row skips the loop.
        int lastIndex = nativeCategory.items.size() - 1;
        if (lastIndex >= 0) {
            int next = 0;
            while (true) {
                int index = next;
                next = index + 1;
                LandscapeItem nativeLandscape = nativeCategory.items.get(index);
                if (NativeLandscapes.Companion.needsRefresh(nativeLandscape)) {
                    nativeLandscape = nativeCategory.items.get(index);
                    ItemChange change = ItemChange.Companion.update(index, nativeLandscape);
                    this.itemEvents.dispatch(change);
                }
                if (next > lastIndex) break;
            }
        }
        this.selectInitialLandscape();
    }

    public final LiveData<BindingDialogState> getAlerts() {
        return this.alertEvents;
    }

    /**
     * Hiding the fab menu clears the toolbar state and hides a visible overlay; showing it changes
     * nothing here.
     */
    public final void onFabMenuVisibilityChanged(boolean visible) {
        if (!visible) {
            toolbarState.setValue(null);
            DiscoveryState discoveryState = overlayState.getValue();
            if (discoveryState != null && discoveryState.visible) {
                discoveryState.visible = false;
                overlayState.setValue(discoveryState);
            }
        }
    }

    /**
     * The toolbar is hidden in selection-only mode.
     */
    public final void showToolbar() {
        ToolbarState toolbarState = createToolbarState();
        toolbarState.visible = !this.landscapeOrganizerParams.selectionOnly;
        this.toolbarState.setValue(toolbarState);
    }

    /**
     * A new open request clears commentOpened before opening its card, so it opens even when an
     * earlier request was already shown.
     */
    public final void handleOpenRequest(Bundle arguments) {
        if (arguments == null) return;
        OpenLandscapeRequest landscapeSelectRequest =
                LandscapeOrganizerParams.Companion.fromBundle(arguments).openRequest;
        if (landscapeSelectRequest != null) {
            this.commentOpened = false;
            this.openLandscapeFromRequest(landscapeSelectRequest);
        }
    }

    public final void onFabReady() {
        this.showDiscovery();
    }

    /**
     * Passes the dispose timer's tick to onDisposeTimeTick.
     */
    private static final class DisposeTimeListener implements EventListener<Event> {
        private final LandscapeOrganizerViewModel viewModel;

        public DisposeTimeListener(LandscapeOrganizerViewModel viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        public void onEvent(Event event) {
            this.viewModel.onDisposeTimeTick();
        }
    }

    /**
     * A picked landscape's id, category and title. pendingSelection decides whether
     * refreshCategoryItem updates the single item or refreshes the whole category.
     */
    static final class LandscapeRequest {
        public static final LandscapeRequestFactory Companion =
                new LandscapeRequestFactory(null);
        private boolean pendingSelection;
        private String landscapeId;
        private String category;
        private final String title;

        public LandscapeRequest(String id, String category, String title) {
            this.landscapeId = id;
            this.category = category;
            this.title = title;
        }

        public final String getCategoryId() {
            return this.category;
        }

        public final String getLandscapeId() {
            return this.landscapeId;
        }

        public final String getTitle() {
            return this.title;
        }

        public final boolean isPendingSelection() {
            return this.pendingSelection;
        }

        public final void setPendingSelection(boolean flag) {
            this.pendingSelection = flag;
        }

        public static final class LandscapeRequestFactory {
            private LandscapeRequestFactory() {
            }

            public LandscapeRequestFactory(DefaultConstructorMarker marker) {
                this();
            }

            public final LandscapeRequest fromViewItem(LandscapeItem viewItem) {
                LandscapeRequest request =
                        new LandscapeRequest(viewItem.landscapeId, viewItem.categoryId, viewItem.title);
                // pendingSelection starts from the item's changed flag.
                request.setPendingSelection(viewItem.changed);
                return request;
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * A reload is needed when the current params carry an open request, or when the new params
     * differ, the license state changed since construction, an open id is given, or forceReload is
     * set. Example: same params, same license, no open id and no force gives false.
     */
    public final boolean isReloadRequired(LandscapeOrganizerParams params) {
        OpenLandscapeRequest landscapeSelectRequest = getParams().openRequest;
        boolean bl = true;
        if (landscapeSelectRequest != null) {
            return true;
        }
        LicenseManager settings = SettingsHolder.Companion.getLicenseManager();
        if (!this.landscapeOrganizerParams.isDifferent(params) && this.locationEnabled == settings.isFullVersion()) {
            CharSequence charSequence = params.openLandscapeId;
            if ((charSequence == null || charSequence.length() == 0) && !params.forceReload) {
                bl = false;
            }
        }
        return bl;
    }

    /**
     * A denied grant stops here. A granted one either migrates storage, if required, or reloads
     * the user rows directly; both paths end in reloadUserLandscapes.
     */
    public final void onStorageWizardFinish(boolean granted) {
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onStorageWizardFinish: granted=", granted));
        if (!granted) return;
        if (StorageMigration.Companion.isRequired(getApplication())) this.migrationController.startMigration();
        else this.reloadUserLandscapes();
    }

    public final void reloadAuthorLandscapes() {
        this.categoryController.reloadCategoryItems("author");
    }

    /**
     * Turns thumbnails on for each row that hid them and redraws only those rows. thumbnailsLoaded
     * keeps them on in later onItemsLoaded passes. The categories must already be loaded, and an
     * empty list returns at once.
     */
    public final void onThumbnailLoadingFinished() {
        Logger.info("LandscapeOrganizerViewModel", "onThumbnailLoadingFinished");
        this.thumbnailsLoaded = true;
        List<CategoryViewItem> categories = this.categoryController.getCategories().getValue();
        if (categories == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        int lastIndex = categories.size() - 1;
        if (lastIndex < 0) return;
        int next = 0;
        while (true) {
            int index = next;
            ++next;
            CategoryViewItem category = categories.get(index);
            if (!category.showThumbnails) {
                category.showThumbnails = true;
                this.categoryStates.setValue(new CategoryState(category.id));
            }
            if (next > lastIndex) return;
        }
    }

    /**
     * Starts the manager's load; the result arrives through ItemsLoadedObserver. Must run on the
     * main thread.
     */
    public final void loadCategories() {
        Logger.info("LandscapeOrganizerViewModel", "loadCategories");
        ThreadCheck.assertMainThread();
        this.categoryController.loadItems();
    }

    public final void onViewReady() {
        ready = true;
    }

    /**
     * The order matters. Saved state is restored first, then bindingPropItem is derived from the
     * location, and then the params are read, because readParams applies the selection from them.
     * The location listener is added last. It and the listeners on the action mode and the
     * category manager are removed in onViewDestroyed.
     */
    public final void onViewCreated(Bundle arguments, Bundle savedInstanceState) {
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onViewCreated: isPortrait=", this.isPortrait()));
        ++this.viewCount;
        // In debug builds a second attached view fails this check; in release builds it is
        // reported and allowed.
        boolean bl = this.viewCount == 1 || !RsFlags.isDebug;
        if (!bl) {
            throw new IllegalStateException("Check failed.".toString());
        }
        if (this.viewCount > 1) ErrorReporter.Companion.report(new IllegalStateException("More than one view attached to the model"));
        this.title.setValue(Translator.translate("Landscape"));
        LandscapeOrganizerParams params = LandscapeOrganizerParams.Companion.fromBundle(arguments);
        if (savedInstanceState != null) {
            this.editLandscapeController.onRestoreInstanceState(savedInstanceState);
            this.landscapeCreator.restoreState(savedInstanceState);
            this.commentOpened = savedInstanceState.getBoolean("comment_opened", false);
        }
        // 1, a global binding, unless the location has its own id other than #global.
        this.bindingPropItem = 1;
        String locationId = params.getLocation().getId();
        if (locationId != null && !Intrinsics.areEqual("#global", locationId)) this.bindingPropItem = 0;
        this.readParams(arguments);

        // Dialog and progress states from action mode are forwarded into this model's LiveData
        // while the view exists.
        this.dialogStateListener = (BindingDialogState state) -> {
            this.dialogEvents.setValue(state);
            return Unit.INSTANCE;
        };
        this.actionModeController.getDialogStates().addListener(this.dialogStateListener);
        this.progressListener = (Boolean inProgress) -> {
            if (inProgress == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            this.progressMessages.setValue(new LandscapeProperty(inProgress.booleanValue()));
            return Unit.INSTANCE;
        };
        this.actionModeController.onProgress.addListener(this.progressListener);
        this.actionModeController.setEditLandscapeController(this.editLandscapeController);

        // One listener serves both action mode and the manager; it is kept in a field so
        // onViewDestroyed can remove the same instance.
        EventListener listener = EventListeners.create((ItemChange it) -> {
            if (it == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            // Removing the cover's landscape turns portrait mode off. A change to the cover's
            // landscape replaces the cover item, and every change is then passed on to itemEvents.
            if (this.portraitMode.getValue().booleanValue() && it.removed) {
                String id = it.item.landscapeId;
                LandscapeItem current = this.currentItem.getValue();
                if (Intrinsics.areEqual(id, current == null ? null : current.landscapeId)) this.portraitMode.setValue(Boolean.FALSE);
            }
            LandscapeItem currentLandscape = this.currentItem.getValue();
            if (currentLandscape != null && Intrinsics.areEqual(currentLandscape.landscapeId, it.item.landscapeId)) this.currentItem.setValue(it.item);
            this.itemEvents.dispatch(it);
            return Unit.INSTANCE;
        });
        this.itemChangeListener = listener;
        this.getActionModeController().onItemChange.add(listener);
        this.categoryController.landscapeChanges.add(listener);

        // The argument's open request opens its card only when it wasn't shown before recreation.
        if (!this.commentOpened) {
            OpenLandscapeRequest openLandscapeRequested = params.openRequest;
            if (openLandscapeRequested != null) this.openLandscapeFromRequest(openLandscapeRequested);
        }

        this.selectInitialLandscape();

        this.getLocationManager().onChange.addListener(this.locationChangeListener);
    }

    /**
     * Removes what onViewCreated added, so the next onViewCreated doesn't register the listeners
     * twice.
     */
    public final void onViewDestroyed() {
        Logger.info("LandscapeOrganizerViewModel", "onViewDestroyed");
        --this.viewCount;
        this.getLocationManager().onChange.removeListener(this.locationChangeListener);
        this.actionModeController.getDialogStates().removeListener(this.dialogStateListener);
        this.actionModeController.onProgress.removeListener(this.progressListener);
        this.getActionModeController().onItemChange.remove(this.itemChangeListener);
        this.categoryController.landscapeChanges.remove(this.itemChangeListener);
    }

    /**
     * Code 6 confirms action mode's pending request, 7 declines it, and other codes are ignored.
     */
    public final void onDialogRequestResult(EditorLaunchRequest state) {
        int flag = state.requestCode;
        if (flag != 6) {
            if (flag == 7) {
                actionModeController.onRequestDeclined();
            }
        } else actionModeController.onRequestConfirmed();
    }

    public final void onViewResumed() {
        showDiscovery();
    }

    /**
     * Routes each result by the request code assigned in this class. Codes 12 and 13 also forward
     * to the creator under its own codes 1 and 2; code 13 restores from the picked folder.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 2: {
                this.editLandscapeController.onCameraResult(resultCode);
                break;
            }
            case 3: {
                this.editLandscapeController.onPhotoSelected(resultCode, intent);
                break;
            }
            case 4: {
                this.onBrowseFileResult(resultCode, intent);
                break;
            }
            case 6: {
                this.actionModeController.onActivityResult();
                break;
            }
            case 7: {
                this.editLandscapeController.onEditLandscapeResult(resultCode, intent);
                // An edit of another landscape than the cover's (from the action mode) reloads its row.
                String editedId = intent == null ? null : intent.getDataString();
                LandscapeItem edited = editedId == null ? null : categoryController.findLandscape("author", editedId);
                // Only a successful edit (code 10) of an author landscape other than the params
                // landscape reloads that row.
                if (resultCode == 10 && edited != null && getParams().getLandscapeId() != null && !editedId.equals(getParams().getLandscapeId())) {
                    onLandscapeEditedFromCategory(edited);
                }
                break;
            }
            case 9: {
                this.editLandscapeController.onLandscapeUpdated(resultCode, intent);
                break;
            }
            case 11: {
                this.onStorageSelected(resultCode, intent);
                break;
            }
            case 12: {
                this.onStorageSelected(resultCode, intent);
                this.landscapeCreator.onActivityResult(1, resultCode, intent);
                break;
            }
            case 13: {
                this.landscapeCreator.onActivityResult(2, resultCode, intent);
                break;
            }
            case 16: {
                this.onLandscapeCardResult(resultCode, intent);
                break;
            }
            default:
                break;
        }
    }

    public final void onFabClick() {
        this.toggleFabMenu();
    }

    /**
     * Back closes the expanded menu first, hiding discovery with it, then a visible overlay. Only
     * then does it finish with code 11 and no landscape. It reports every back press as handled.
     */
    public final boolean onBackPressed() {
        ToolbarState toolbarState = this.toolbarState.getValue();
        if (toolbarState != null && toolbarState.expanded) {
            toolbarState.expanded = false;
            this.toolbarState.setValue(toolbarState);
            this.overlayState.setValue(new DiscoveryState(false));
            return true;
        }
        DiscoveryState discoveryState = this.overlayState.getValue();
        if (discoveryState != null && discoveryState.visible) {
            discoveryState.visible = false;
            this.overlayState.setValue(discoveryState);
            return true;
        }
        this.finishWithResult(null, 11);
        return true;
    }

    /**
     * Request code 4, whose result goes to onBrowseFileResult.
     */
    public final void onBrowseClick() {
        Logger.info("LandscapeOrganizerViewModel", "onBrowseClick");
        EditorLaunchRequest navigationEvent = new EditorLaunchRequest(0, null, null, 7, null);
        navigationEvent.requestCode = 4;
        this.navigationEvents.setValue(navigationEvent);
    }

    /** Asks the screen for a permission it must get through the system settings. */
    public Function1 onPermissionRequest;
    private final MutableLiveData<app.landscape.category.CreateCategoryScroll> createCategoryScroll = new LiveValue<>();
    private final MutableLiveData<Boolean> actionButtonState = new LiveValue<>();

    public final LiveData<app.landscape.category.CreateCategoryScroll> getCreateCategoryScroll() {
        return this.createCategoryScroll;
    }

    public final LiveData<Boolean> getActionButtonState() {
        return this.actionButtonState;
    }

    /** Whether the categories and the showcase rows are loaded. */
    public final LiveData<CategoryLoadState> getCategoryLoadState() {
        ResourceState showcase = this.resourceState.getValue();
        // The value is computed once per call from itemsLoaded and from whether a showcase state
        // exists that isn't loading.
        return new MutableLiveData<>(new CategoryLoadState(Boolean.TRUE.equals(this.itemsLoaded.getValue()), showcase != null && !showcase.isLoading()));
    }

    /** The user cancelled the progress: it goes away. */
    public final void cancelProgress() {
        this.progressMessages.setValue(LandscapeProperty.NONE);
    }

    /**
     * Only logs the request.
     */
    public final void onActionHandled(EditorLaunchRequest request) {
        Logger.info("LandscapeOrganizerViewModel", Intrinsics.stringPlus("onActionHandled: ", request));
    }

    /** The cover shows the item: the title is the item's. */
    public final void onItemBound(LandscapeItem item) {
        updateTitle(item);
    }

    /** A row's remove request: the category manager takes the landscape out. */
    public final void onItemRemoveRequest(LandscapeItem item) {
        this.categoryController.removeLandscape(item);
    }

    /** The debug button loads the categories again. */
    public final void onTestButtonClick() {
        loadCategories();
    }

    /** Once the user scrolls, the list no longer scrolls to the selection by itself. */
    public final void onCategoryListScrollStarted() {
        this.scrollAfterLoad = false;
    }

    /**
     * User scrolling in a row also ends the automatic scroll to the selection.
     */
    public final void onItemListScrollStarted() {
        this.scrollAfterLoad = false;
    }
}
