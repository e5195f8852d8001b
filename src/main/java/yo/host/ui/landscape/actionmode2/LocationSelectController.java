package yo.host.ui.landscape.actionmode2;

import app.core.state.BindingDialogState;
import app.landscape.category.LocationInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.locale.Translator;

public final class LocationSelectController {
    public static final Companion Companion = new Companion(null);

    /**
     * Label for option 0. It is read each time the options are built, so a change shows up on the
     * next publish.
     */
    public String customName;
    public final ObservableValue<LocationInfo> locationInfoState;
    public final ObservableValue<BindingDialogState> selectionState;
    private Function0<Unit> onConfirmCallback;
    /**
     * 0 picks customName; every other value picks the second option.
     */
    private int selectedIndex;

    /**
     * applied feeds hasCustomName. changed is recomputed by both selection calls, while confirmed
     * is only ever set to true, by onItemSelected.
     */
    public boolean applied;
    public boolean changed;
    public boolean confirmed;


    public LocationSelectController() {
        this.customName = "";
        this.locationInfoState = new ObservableValue<>(new LocationInfo());
        this.selectionState = new ObservableValue<>(new BindingDialogState(false));
    }

    private CharSequence[] getOptionNames() {
        return new CharSequence[]{customName, Translator.translate("Everywhere I go")};
    }

    private LocationInfo buildLocationInfo() {
        LocationInfo result = new LocationInfo();
        boolean hasCustomName = this.applied;
        result.hasCustomName = hasCustomName;
        if (hasCustomName) result.name = getSelectedName();
        return result;
    }

    private String getSelectedName() {
        CharSequence[] names = getOptionNames();
        CharSequence name = (selectedIndex == 0) ? names[0] : names[1];
        return name.toString();
    }

    private void publishLocationInfo() {
        LocationInfo info = buildLocationInfo();
        // Overwrites the name, so the published name is always the selected option whatever
        // applied says.
        info.name = getSelectedName();
        locationInfoState.setValue(info);
    }


    /**
     * Clears the listeners on both observables and forgets any pending callback.
     */
    public final void dispose() {
        locationInfoState.removeAll();
        selectionState.removeAll();
        this.onConfirmCallback = null;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Publishes the current choice and drops the pending callback without running it.
     */
    public final void confirm() {
        publishLocationInfo();
        this.onConfirmCallback = null;
    }


    public final void onItemSelected(int index) {

        BindingDialogState state = selectionState.getValue();
        if (state == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        // Compared with the dialog's index, which showSelection copied from the controller's index
        // when the dialog opened.
        changed = (state.selectedIndex != index) ? true : false;

        setSelectedIndex(index);
        confirmed = true;
        // Without a confirmation step the dialog closes on selection
        boolean justShown = !state.confirmationRequired;
        if (justShown) state.visible = false;
        // With a confirmation step the dialog stays open, and its index moves only on a real
        // change.
        if ((!justShown) && changed) {
            state.selectedIndex = index;
        }
        selectionState.setValue(state);

        if (justShown) {
            // Runs at most once and is cleared right after.
            Function0<Unit> onConfirm = this.onConfirmCallback;
            if (onConfirm != null) {
                if (onConfirm != null) onConfirm.invoke();
                this.onConfirmCallback = null;
            }
        }
    }

    public final void revertSelection() {
        BindingDialogState state = selectionState.getValue();

        if (state == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        int index = state.selectedIndex;
        state.visible = false;
        selectionState.setValue(state);
        // Tells whether the controller had moved away from the dialog's index, which is then
        // restored.
        changed = (selectedIndex != index);
        setSelectedIndex(index);
        Function0<Unit> onConfirm = this.onConfirmCallback;
        if (onConfirm != null) {
            if (onConfirm != null) {
                onConfirm.invoke();
            }
            this.onConfirmCallback = null;
        }

    }

    public final void showSelection() {
        BindingDialogState state = new BindingDialogState();
        state.visible = true;
        // With no confirmation step, the first onItemSelected closes the dialog.
        state.confirmationRequired = false;
        state.selectedIndex = selectedIndex;
        state.items = getOptionNames();

        selectionState.setValue(state);
    }

    public final void refresh() {
        publishLocationInfo();
    }

    /**
     * Every call republishes, even when the value is unchanged.
     */
    public final void setSelectedIndex(int value) {
        selectedIndex = value;
        publishLocationInfo();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
