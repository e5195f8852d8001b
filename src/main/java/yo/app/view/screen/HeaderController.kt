package yo.app.view.screen

import rs.lib.mp.display.DisplayObject

/** The header of the screen, when it has one, placed at a y. */
class HeaderController {
    var view: DisplayObject? = null

    fun placeAt(y: Float) {
        view?.setY(y)
    }
}
