package app.core.state;

/**
 * A dialog as a screen's state: shown or not, its message, and for a choice its items, the
 * selected one and whether a pick waits for confirmation.
 */
public class BindingDialogState {
    public boolean visible;
    public String message;
    public boolean confirmationRequired;
    public int selectedIndex;
    public int mode;
    public CharSequence[] items;

    public BindingDialogState() {
    }

    public BindingDialogState(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
