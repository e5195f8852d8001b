/*
 * Shows and updates an AppCompat contextual action bar for landscape items, driven by the
 * ActionModeState values passed to onActionModeStateChanged. An inactive state finishes the mode.
 * The first active state starts a new mode. Later active states replace the stored state and
 * invalidate the mode, so onPrepareActionMode applies item visibility and titles again. The
 * callback inflates the menu and records the live mode. It forwards clicks on its four items, and
 * the mode's destruction, to a single optional ActionListener, and each forward is skipped while
 * no listener is set.
 */
package yo.host.ui.landscape.actionmode;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import kotlin.jvm.internal.Intrinsics;

import app.landscape.category.ActionModeState;
import rs.lib.mp.Logger;

import yo.app.R;

public final class ActionModeController {
    private final AppCompatActivity activity;

    /**
     * Assigned only inside onCreateActionMode and cleared by clearActionMode; null means this
     * controller holds no running mode, so the next active state starts one.
     */
    private ActionMode actionMode;

    /**
     * Listener that receives the action mode menu events.
     */
    private ActionListener listener;

    /**
     * The state that the mode's menu shows; each active state replaces it before the menu is
     * prepared again.
     */
    private ActionModeState state;

    public ActionModeController(AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    /**
     * finish() ends the mode, which reaches the callback's onDestroyActionMode and notifies the
     * listener; the field is nulled even when no mode existed, so repeated inactive states do
     * nothing more.
     */
    private void clearActionMode() {
        ActionMode action = actionMode;
        if (action != null) {
            action.finish();
        }
        actionMode = null;
    }

    private void startActionMode(ActionModeState actionModeState) {
        Logger.log("ActionModeStateUiController", "startActionMode");
        // Stored before the mode starts because onPrepareActionMode reads this field; without it
        // the first preparation would see the previous state, or null.
        state = actionModeState;

        activity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Intrinsics.checkNotNullParameter(mode, "mode");
                Logger.log("ActionModeStateUiController", "onDestroyActionMode");
                // Copied to a local so the null check and the call use the same reference.
                ActionListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onActionModeDestroyed();
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Intrinsics.checkNotNullParameter(mode, "mode");
                Intrinsics.checkNotNullParameter(menu, "menu");
                mode.getMenuInflater().inflate(R.menu.user_landscapes_action_menu, menu);
                // The live mode is captured here rather than from startSupportActionMode's return
                // value, so it is known only once the menu has been created.
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Intrinsics.checkNotNullParameter(mode, "mode");
                Intrinsics.checkNotNullParameter(menu, "menu");

                // The results are used without null checks, so the inflated menu resource must
                // define all four ids.
                MenuItem editItem = menu.findItem(R.id.action_edit);
                MenuItem descriptionEditItem = menu.findItem(R.id.action_props);
                MenuItem shareItem = menu.findItem(R.id.action_share);
                MenuItem deleteItem = menu.findItem(R.id.action_delete);


                // Each item is visible only when its action code is in enabledActions and takes
                // its title from getActionTitle for the same code; a state whose set holds only 16
                // leaves only the share item visible.
                deleteItem.setVisible(state.enabledActions.contains(4096));
                ActionModeState.Companion companion = ActionModeState.Companion;
                deleteItem.setTitle(companion.getActionTitle(4096));

                editItem.setVisible(state.enabledActions.contains(268435456));
                editItem.setTitle(companion.getActionTitle(268435456));

                descriptionEditItem.setVisible(state.enabledActions.contains(1));
                descriptionEditItem.setTitle(companion.getActionTitle(1));

                shareItem.setVisible(state.enabledActions.contains(16));
                shareItem.setTitle(companion.getActionTitle(16));

                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                Intrinsics.checkNotNullParameter(mode, "mode");
                Intrinsics.checkNotNullParameter(menuItem, "menuItem");
                // Delete returns true as soon as the listener is told; the other three branches
                // fall through to return false.
                if (menuItem.getItemId() == R.id.action_delete) {
                    Logger.log("ActionModeStateUiController", "onDeleteItemClick");
                    ActionListener currentListener = listener;
                    if (currentListener != null) {
                        currentListener.onDeleteClick();
                    }
                    return true;
                }

                if (menuItem.getItemId() == R.id.action_share) {
                    Logger.log("ActionModeStateUiController", "onShareItemClick");
                    ActionListener currentListener = listener;
                    if (currentListener != null) {
                        currentListener.onShareClick();
                    }
                } else if (menuItem.getItemId() == R.id.action_edit) {
                    Logger.log("ActionModeStateUiController",
                            "onEditItemClick");
                    ActionListener currentListener = listener;
                    if (currentListener != null) {
                        currentListener.onEditClick();
                    }
                } else if (menuItem.getItemId() == R.id.action_props) {
                    Logger.log("ActionModeStateUiController",
                            "onOpenItemPropsClick");
                    ActionListener currentListener = listener;
                    if (currentListener != null) {
                        currentListener.onOpenPropsClick();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Afterwards clicks and destruction are still handled but reach no one.
     */
    public final void clearListener() {
        listener = null;
    }

    public final ActionListener getListener() {
        return listener;
    }

    /**
     * Example: with no mode, an active state starts one; a second active state only swaps state
     * and invalidates; an inactive state finishes the mode and nulls the field.
     */
    public final void onActionModeStateChanged(ActionModeState actionModeState) {
        Intrinsics.checkNotNullParameter(actionModeState, "actionModeState");
        ActionMode myActionMode = actionMode;
        Logger.logFormat(
                "ActionModeStateUiController",
                "onActionModeStateChanged: myActionMode=%s, state changed to %s",
                myActionMode, actionModeState);
        // Checked first, so an inactive state always ends the mode, whether or not one is running.
        if (!actionModeState.active) {
            clearActionMode();
            return;
        }
        if (myActionMode == null && actionModeState.active) {
            startActionMode(actionModeState);
            return;
        }
        // An existing mode is reused rather than restarted; its menu is prepared again from the new
        // state.
        if (myActionMode != null && actionModeState.active) {
            state = actionModeState;
            myActionMode.invalidate();
        }
    }

    /**
     * Holds a single listener; a new one replaces the previous one.
     */
    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
