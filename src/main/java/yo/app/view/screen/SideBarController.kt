package yo.app.view.screen

/**
 * The side bar and its collapsed tab: the bar moves between its hidden and visible x with the
 * screen's slide.
 */
class SideBarController {
    val view = HudView("sideBar", 48f, 96f)
    val collapsedView = HudView("sideBarTab", 48f, 48f)
    private var visibleX = 0
    private var hiddenX = 0
    private var slide = 0f

    init {
        view.addChild(collapsedView)
    }

    fun setVisibleX(x: Int) {
        visibleX = x
    }

    fun setHiddenX(x: Int) {
        hiddenX = x
    }

    fun setSlide(f: Float) {
        slide = f
        update()
    }

    fun update() {
        view.setX(hiddenX + (visibleX - hiddenX) * slide)
    }

    fun dispose() {
        view.dispose()
    }
}
