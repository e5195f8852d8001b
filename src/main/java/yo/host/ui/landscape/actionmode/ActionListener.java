package yo.host.ui.landscape.actionmode;

/** Gets the clicks of the action mode's menu and its end. */
public interface ActionListener {
    void onActionModeDestroyed();

    void onDeleteClick();

    void onShareClick();

    void onEditClick();

    void onOpenPropsClick();
}
