/*
 * Turns the list of selected landscapes into observable state for the screen. Each toggle rebuilds
 * the action-mode state and its enabled action codes. Delete goes through a dialog state and, once
 * confirmed, reports each item through signals and category state. Every path that ends the mode
 * goes through finishActionMode. Listeners should be attached before calls start; dispose drops
 * those of the signals and observable values.
 */
package yo.host.ui.landscape.actionmode2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.state.BindingDialogState;
import app.core.state.EditorLaunchRequest;
import app.landscape.category.ActionModeState;
import app.landscape.category.CategoryState;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.ItemChange;
import app.landscape.category.LandscapeItem;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;
import showcase.viewitem.AuthorLandscapeRepository;
import yo.host.ui.landscape.actionmode.ActionListener;

/**
 * The selection of the action mode over the user's landscapes: a long press starts it with one
 * landscape, taps add and remove landscapes, and the state offers the actions that fit the
 * selection (delete, edit, properties, share). Deleting asks for confirmation first. It takes the
 * clicks of the mode's menu: edit and properties open the editor, share sends the landscape's file.
 */
public final class ActionModeController implements ActionListener {
    public final Signal<EditorLaunchRequest> onNavigationRequest = new Signal<>();
    public final Signal<Boolean> onProgress = new Signal<>();
    public final Signal<ItemChange> onItemChange = new Signal<>();
    public final Signal<List<LandscapeItem>> selectedItems = new Signal<>();
    public final Signal<List<LandscapeItem>> deletedItems = new Signal<>();
    /**
     * Starts inactive and is only ever set to non-null states, so onActionClick and
     * finishActionMode can read getValue before any toggle.
     */
    private final ObservableValue<ActionModeState> actionModeState = new ObservableValue<>(new ActionModeState(false));
    /**
     * Holds null until the first delete request; after that it holds a shown or a hidden dialog
     * state.
     */
    private final ObservableValue<BindingDialogState> dialogStates = new ObservableValue<>(null);
    private final MutableLiveData<CategoryState> categoryStates = new MutableLiveData<>();
    /**
     * Kept in tap order; the share, edit and properties actions act on its first entry.
     */
    private final List<LandscapeItem> selection = new ArrayList<>();
    private Map<String, CategoryViewItem> categories = new HashMap<>();
    private EditLandscapeController editLandscapeController;
    /**
     * While this is null, no item counts as the one on screen.
     */
    private String selectedLandscapeId;

    public ObservableValue<ActionModeState> getActionModeState() {
        return actionModeState;
    }

    public ObservableValue<BindingDialogState> getDialogStates() {
        return dialogStates;
    }

    public LiveData<CategoryState> getCategoryStates() {
        return categoryStates;
    }

    public void setCategories(Map<String, CategoryViewItem> categories) {
        this.categories = categories;
    }

    public void setEditLandscapeController(EditLandscapeController controller) {
        editLandscapeController = controller;
    }

    /** The landscape shown now, which can't be deleted. */
    public void setSelectedLandscapeId(String landscapeId) {
        selectedLandscapeId = landscapeId;
    }

    public void startActionMode(int position, LandscapeItem item) {
        // Clearing first means a long press always starts a selection of exactly one item, which
        // toggle then adds.
        selection.clear();
        toggle(position, item);
    }

    /** A tap in action mode adds the landscape to the selection or takes it out. */
    public void onItemClick(int position, LandscapeItem item) {
        toggle(position, item);
    }

    private void toggle(int position, LandscapeItem item) {
        // remove returns false when the item wasn't selected, so this one call either drops a
        // selected item or adds an unselected one, matched by the item's equals.
        if (!selection.remove(item)) {
            selection.add(item);
        }
        item.highlighted = selection.contains(item);
        onItemChange.dispatch(ItemChange.Companion.update(position, item));
        // Removing the last item ends the mode instead of publishing an empty state.
        if (selection.isEmpty()) {
            finishActionMode();
            return;
        }
        // The state is rebuilt from scratch on every toggle, so codes enabled by an earlier
        // selection never linger.
        ActionModeState state = new ActionModeState(true);
        state.active = true;
        boolean deletable = true;
        // Every item must be in "author" or "recent" and none may be the landscape on screen; one
        // failing item turns deletion off. For example, two author items plus the shown one leave
        // deletable false.
        for (LandscapeItem selected : selection) {
            deletable &= ("author".equals(selected.categoryId) || "recent".equals(selected.categoryId))
                    && !selected.landscapeId.equals(selectedLandscapeId);
        }
        if (deletable) {
            state.enabledActions.add(4096);
        }
        // These codes need a single selection; the last two also need the tapped item to be in the
        // author category.
        if (selection.size() == 1) {
            state.enabledActions.add(16);
            if ("author".equals(item.categoryId)) {
                state.enabledActions.add(1);
                state.enabledActions.add(268435456);
            }
        }
        actionModeState.setValue(state);
        // Listeners get a copy, so they can't change the selection.
        selectedItems.dispatch(new ArrayList<>(selection));
    }

    /** The mode's main action, deleting the selection: it asks for confirmation. */
    public void onActionClick() {
        // Does nothing unless the current state lists 4096, the code toggle adds for a deletable
        // selection.
        if (!actionModeState.getValue().enabledActions.contains(4096)) {
            return;
        }
        BindingDialogState dialog = new BindingDialogState(true);
        // The count is the selection's size when asking; three selected gives "Delete 3
        // landscapes?".
        dialog.message = Translator.format("Delete {0} landscapes?", selection.size());
        dialogStates.setValue(dialog);
    }

    /** Deletes the selected landscapes and ends the mode. */
    public void onRequestConfirmed() {
        dialogStates.setValue(new BindingDialogState(false));
        onProgress.dispatch(true);
        // Iterates over a copy and handles one item at a time, so observers see one category
        // change and one deleted item per landscape. The repository callback's result is ignored.
        // MutableLiveData.setValue requires the main thread.
        for (LandscapeItem item : new ArrayList<>(selection)) {
            AuthorLandscapeRepository.delete(item, deleted -> null);
            CategoryState state = new CategoryState(item.categoryId);
            state.changed = true;
            categoryStates.setValue(state);
            deletedItems.dispatch(Collections.singletonList(item));
        }
        onProgress.dispatch(false);
        finishActionMode();
    }

    public void onRequestDeclined() {
        dialogStates.setValue(new BindingDialogState(false));
    }

    /** A screen started from the mode returned: the mode ends. */
    public void onActivityResult() {
        finishActionMode();
    }

    public void finishActionMode() {
        // The items outlive the selection, so their highlight is reset before the list is cleared.
        for (LandscapeItem item : selection) {
            item.highlighted = false;
        }
        selection.clear();
        // Publishes only when the mode is active, so a second call, such as the destroy callback
        // after a finish, doesn't notify again.
        if (actionModeState.getValue().active) {
            actionModeState.setValue(new ActionModeState(false));
        }
    }

    @Override
    public void onActionModeDestroyed() {
        finishActionMode();
    }

    @Override
    public void onDeleteClick() {
        onActionClick();
    }

    /** Sends the file; the mode ends when the chooser returns. */
    @Override
    public void onShareClick() {
        Bundle extras = new Bundle();
        extras.putString("action", Intent.ACTION_SEND);
        // The first selected landscape's id is parsed as a URI and sent as the stream.
        extras.putParcelable(Intent.EXTRA_STREAM, Uri.parse(selection.get(0).landscapeId));
        EditorLaunchRequest request = new EditorLaunchRequest();
        request.requestCode = 1;
        request.extras = extras;
        onNavigationRequest.dispatch(request);
    }

    @Override
    public void onEditClick() {
        // The controller must have been set, or this throws. The mode ends right after the
        // handover, which clears the selection.
        editLandscapeController.onSkyEditorRequested(selection.get(0));
        finishActionMode();
    }

    @Override
    public void onOpenPropsClick() {
        editLandscapeController.onPropertiesRequested(selection.get(0));
        finishActionMode();
    }

    public void dispose() {
        onNavigationRequest.removeAll();
        onProgress.removeAll();
        onItemChange.removeAll();
        selectedItems.removeAll();
        actionModeState.removeAll();
        dialogStates.removeAll();
    }
}
