package yo.lib.gl.ui.inspector.classic

import app.ui.context.LandscapeContext
import rs.lib.mp.display.DisplayObjectContainer

/** The weather inspector of a landscape; it may clip its content to its bounds. */
class ClassicInspector(val context: LandscapeContext) : DisplayObjectContainer() {
    var allowClip = false

    init {
        name = "classicInspector"
    }
}
