package app.landscape.category;

import app.core.state.BindingDialogState;

/** The dialog about one landscape (a locked one on TV), by its id. */
public final class LandscapeDialogState extends BindingDialogState {
    public final String item;

    public LandscapeDialogState(boolean visible, String item) {
        super(visible);
        this.item = item;
    }
}
