package yo.app.view.screen

/** The inspector's menu: whether the inspector may expand. */
class InspectorMenu {
    private var expandable = false

    fun setExpandable(expandable: Boolean) {
        this.expandable = expandable
    }
}
