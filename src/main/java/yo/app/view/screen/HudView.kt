package yo.app.view.screen

import rs.lib.mp.ui.layout.LayoutContainer

/** A named box of the HUD that takes its default size in dp (0 for none) as it joins the stage. */
open class HudView(name: String, private val widthDp: Float, private val heightDp: Float) : LayoutContainer() {
    init {
        this.name = name
    }

    protected val dpiScale: Float
        get() = stage?.uiManager?.dpiScale ?: 1f

    override fun doStageAdded() {
        if (widthDp > 0) setWidth(widthDp * dpiScale)
        if (heightDp > 0) setHeight(heightDp * dpiScale)
    }
}
