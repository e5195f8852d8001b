package yo.app.view.screen

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.app.App

/** The bar of the current weather: at least its minimum width wide; a click on it is its action. */
class InfoBar(val app: App) : HudView("infoBar", 0f, 0f) {
    val onAction = Signal<Event>()
    private var minWidth = 0f

    init {
        setInteractive(true)
    }

    fun setMinWidth(width: Float) {
        minWidth = width
        invalidate()
    }

    override fun doLayout() {
        if (width < minWidth) setWidth(minWidth)
    }

    /** Places the bar with its top at y. */
    fun layoutAt(y: Float) {
        setY(y)
    }

    override fun doClick() {
        onAction.dispatch(Event("action"))
    }
}
