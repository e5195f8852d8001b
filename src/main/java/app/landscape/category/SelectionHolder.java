package app.landscape.category;

/** The id of the selected landscape. */
public final class SelectionHolder {
    private String selectedId;

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }
}
