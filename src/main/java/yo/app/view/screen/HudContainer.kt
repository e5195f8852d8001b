package yo.app.view.screen

import rs.lib.mp.ui.layout.LayoutContainer

/**
 * The HUD's container on the screen: shown while the HUD is enabled; its top inset is the height
 * of the bars at its top. Its swipe controller slides the HUD.
 */
class HudContainer(screen: ScreenController) : LayoutContainer() {
    val swipeController = SwipeController(screen)
    private var topInset = 0f

    fun setHudEnabled(enabled: Boolean) {
        isVisible = enabled
    }

    fun setTopInset(inset: Float) {
        topInset = inset
    }
}
