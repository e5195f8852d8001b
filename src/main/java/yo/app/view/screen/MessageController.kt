package yo.app.view.screen

import rs.lib.mp.display.DisplayObject

/** The message view of the screen, while there is a message. */
class MessageController {
    var view: DisplayObject? = null
}
