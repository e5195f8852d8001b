package yo.app.view.screen

/** Turns a tap on the landscape's surface (a click, or the remote's OK key) into a HUD slide. */
class GestureController(private val screen: ScreenController) {
    init {
        screen.app.surface.setOnClickListener { screen.hudContainer.swipeController.toggle() }
        screen.app.surface.isFocusable = true
    }
}
