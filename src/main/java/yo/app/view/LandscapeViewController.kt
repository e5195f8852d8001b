package yo.app.view

import yo.app.view.screen.ScreenController
import yo.lib.gl.stage.landscape.LandscapeHost

/** The landscape view of a screen: the app's landscape host. */
class LandscapeViewController(private val screen: ScreenController) {
    val landscapeHost: LandscapeHost
        get() = screen.app.landscapeHost
}
