package yo.app.view.screen

/**
 * Slides the HUD of a screen. In mode 1 the HUD's sliding parts start hidden and a tap slides them
 * in or out; in mode 0 they stay shown.
 */
class SwipeController(private val screen: ScreenController) {
    private var mode = 0

    fun setMode(mode: Int) {
        this.mode = mode
        screen.slide = if (mode == 0) 1f else 0f
    }

    fun toggle() {
        if (mode == 1) {
            screen.slide = if (screen.slide < 0.5f) 1f else 0f
        }
    }
}
