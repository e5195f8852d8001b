/*
 * Backs a landscape card. It holds the selected landscape item and builds a list of boolean
 * properties from the landscape's properties UI and its stored custom JSON. It writes changed
 * values back and publishes a menu state whose options depend on the item's category and manifest.
 * Selecting a landscape recomputes that menu. When the item has no manifest loaded and is not
 * native, selecting also starts a manifest load task; only one may run at a time, and it is
 * cancelled when the model is cleared.
 */
package yo.host.ui.landscape.card;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.lifecycle.ViewModel;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import app.landscape.category.ActionModeState;
import app.landscape.category.LandscapeItem;
import app.core.property.BooleanLandscapeProperty;
import app.core.property.LandscapeProperty;

import rs.lib.mp.Logger;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.Task;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListeners;
import rs.lib.mp.event.ObservableValue;

import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.ui.LandscapeCheckBox;
import yo.lib.mp.gl.landscape.model.ui.LandscapePropertiesUi;
import yo.lib.mp.gl.landscape.model.ui.LandscapeUiControl;

public final class LandscapeCardViewModel extends ViewModel {
    /**
     * Set by callers through getLandscapeState; every method here reads the item from it and
     * either returns early or throws when it is empty.
     */
    private final ObservableValue<LandscapeItem> landscapeState = new ObservableValue<>(null);
    /**
     * Starts as an action mode state built with false; updateFlags replaces it with one built with
     * true.
     */
    private final ObservableValue<ActionModeState> menuState = new ObservableValue<>(new ActionModeState(false));
    private Task loadTask;
    private boolean debugMode;

    /**
     * Gives null without landscape info or without a manifest, and the manifest's UI otherwise;
     * throws when no item is set.
     */
    private LandscapePropertiesUi buildPropertiesUi() {
        LandscapeItem item = this.landscapeState.getValue();
        if (item == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        LandscapeInfo info = item.info;
        if (info == null) {
            return null;
        }
        // In debug mode a landscape without a properties UI gets placeholder check boxes.
        if (this.debugMode && info.hasManifest && info.getManifest().getPropertiesUi() == null) {
            // Example: the placeholder holds six check boxes labelled "name 0" to "name 5", with
            // ids "id_0" to "id_5", all defaulting to false.
            LandscapePropertiesUi ui = new LandscapePropertiesUi();
            for (int i = 0; i < 6; i += 1) {
                LandscapeCheckBox checkBox = new LandscapeCheckBox();
                checkBox.setLabel("name " + i);
                checkBox.setDefault(false);
                checkBox.setId("id_" + i);
                ui.getChildren().add(checkBox);
            }
            return ui;
        }
        if (info.hasManifest) {
            return info.getManifest().getPropertiesUi();
        }
        return null;
    }

    private final void loadLandscapeInfo() {
        Logger.i("LandscapeOrganizer::LandscapeCardViewModel", "loadLandscapeInfo");
        // Starting a load while loadTask is still set throws. The field is cleared when its task
        // finishes and in onCleared.
        if (!(this.loadTask == null)) {
            throw new IllegalStateException("Check failed.".toString());
        }

        LandscapeItem item = this.landscapeState.getValue();
        if (item == null) return;
        // loadTask is assigned before start so the guard above sees the running task; the first
        // finish listener clears it again.
        LandscapeManifestLoadTask task = new LandscapeManifestLoadTask(item.landscapeId);
        task.onFinishSignal.add(EventListeners.create((Event event) -> {
            this.loadTask = null;
            return Unit.INSTANCE;
        }));
        task.onFinishSignal.add(EventListeners.create(new LoadListener(task, item, this)));
        this.loadTask = task;
        task.start();
    }

    private final void updateFlags() {
        LandscapeItem item = this.landscapeState.getValue();
        if (item == null) {
            return;
        }
        // Only the category id decides the menu; an item in neither category gets just option 16,
        // enabled.
        boolean isAuthor = Intrinsics.areEqual("author", item.categoryId);
        boolean isRecent = Intrinsics.areEqual("recent", item.categoryId);


        // Example for an author item whose manifest wants the sky and was auto-masked: options 16,
        // 4096, 1, 65536, 1048576, 16777216 and 268435456; enabled entries for 4096, 16777216 and
        // 268435456; and a custom title for 268435456. A recent item gets 16 and 4096, both
        // enabled.
        ActionModeState state = new ActionModeState(true);
        state.options.add(16);
        if (!isAuthor) {
            state.getEnabledStates().put(16, true);
        }

        if (isRecent || isAuthor) {
            state.options.add(4096);
            state.getEnabledStates().put(4096, true);
        }

        if (isAuthor) {
            state.options.add(1);
            state.options.add(65536);
            // Without info or a manifest, the author item gets options 1, 65536 and 268435456 but
            // no sky options and no custom title.
            boolean skyMasked = false;
            LandscapeInfo info = item.info;
            if (info != null) {
                if (info.hasManifest) {
                    if (info.getDefaultView().getManifest().getWantSky()) {
                        state.options.add(1048576);
                    }
                    skyMasked = info.getDefaultView().getManifest().getWasSkyAutoMasked();
                    if (skyMasked) {
                        state.options.add(16777216);
                        state.getEnabledStates().put(16777216, true);
                    }
                }
            }
            state.options.add(268435456);
            state.getEnabledStates().put(268435456, true);
            if (skyMasked) {
                state.getTitles().put(268435456, Translator.translate("Cut the sky yourself"));
            }
        }

        this.menuState.setValue(state);
    }

    public LandscapeCardViewModel() {
    }

    // Cancels a pending manifest load when the model is cleared.
    @Override
    protected void onCleared() {
        super.onCleared();
        // Finish listeners are removed before cancelling, so neither the clearing listener nor
        // LoadListener runs for the cancelled task; the field is cleared here instead.
        Task task = this.loadTask;
        if (task != null) {
            task.onFinishSignal.removeAll();
            task.cancel();
            this.loadTask = null;
        }
    }

    public final ObservableValue<LandscapeItem> getLandscapeState() {
        return this.landscapeState;
    }

    /**
     * Builds one property per check-box child, skipping other controls but still counting them, so
     * each property's index is the child position that onLandscapePropertyChanged reads back.
     * Example: children [check box, other control, check box] give properties with index 0 and 2.
     * Each value is read from the custom JSON under the child's id, falling back to the check box
     * default.
     */
    public final java.util.List<LandscapeProperty> getCheckBoxItems() {
        LandscapePropertiesUi ui = buildPropertiesUi();
        if (ui == null) return kotlin.collections.CollectionsKt.emptyList();

        LandscapeItem item = this.landscapeState.getValue();
        if (item == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        LandscapeInfo info = item.info;
        if (info == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        JsonObject customJson = info.getCustomJson();
        // Missing custom JSON is treated as an empty object, so the check boxes show their
        // defaults.
        if (customJson == null) {
            customJson = new JsonObject(MapsKt.emptyMap());
        }

        List<LandscapeProperty> result = new ArrayList<>();
        int i = 0;
        for (LandscapeUiControl control : ui.getChildren()) {
            int index = i++;
            if (index < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
            }
            LandscapeUiControl uiControl = control;
            if (uiControl instanceof LandscapeCheckBox) {
                String id = uiControl.getId();
                LandscapeCheckBox checkBox = (LandscapeCheckBox) uiControl;
                boolean value = JsonUtil.getBoolean(customJson, id, checkBox.getDefault());
                BooleanLandscapeProperty property = new BooleanLandscapeProperty();
                property.setValue(value);
                property.index = index;
                property.label = Translator.translate(checkBox.getLabel());
                result.add(property);
            }
        }

        return result;
    }

    public final ObservableValue<ActionModeState> getMenuState() {
        return this.menuState;
    }

    /**
     * index is the child index stored in BooleanLandscapeProperty.index. If the child at index is
     * not a check box, the cast throws.
     */
    public final void onLandscapePropertyChanged(int index, boolean checked) {
        LandscapeInfo info = this.landscapeState.getValue() == null ? null : this.landscapeState.getValue().info;
        if (info == null) {
            return;
        }

        LandscapePropertiesUi propertiesUi = buildPropertiesUi();
        if (propertiesUi == null) {
            return;
        }

        LandscapeCheckBox checkBox = (LandscapeCheckBox) propertiesUi.getChildren().get(index);
        Logger.i("LandscapeOrganizer::LandscapeCardViewModel",
                "onLandscapePropertyChanged: " + checkBox.getId() + " -> " + checked);
        JsonObject customJson = info.getCustomJson();
        // The new value goes into a mutable map built from the stored JSON; a new JsonObject made
        // from that map replaces the old one before info.apply runs.
        Map<String, JsonElement> newJson = JsonUtil.INSTANCE.toMutableMap(customJson);
        JsonUtil.putBoolean(newJson, checkBox.getId(), checked, checkBox.getDefault());
        info.setCustomJson(new JsonObject(newJson));
        info.apply();
    }

    /**
     * Menu flags are refreshed on every selection, even when no load follows. A load starts only
     * when the item's info is missing or has no manifest and its id is not native. Selecting again
     * while that load runs makes loadLandscapeInfo throw.
     */
    public final void onLandscapeSelected() {
        updateFlags();
        LandscapeItem item = this.landscapeState.getValue();
        if (item == null) return;
        LandscapeInfo info = item.info;
        if (info != null && info.hasManifest) return;
        if (LandscapeInfo.Companion.isNative(item.landscapeId)) return;
        loadLandscapeInfo();
    }
}
