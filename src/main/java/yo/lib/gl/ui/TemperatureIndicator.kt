package yo.lib.gl.ui

import app.ui.context.LandscapeContext
import rs.lib.mp.display.DisplayObjectContainer

/** The temperature indicator of a landscape's inspector. */
class TemperatureIndicator(val context: LandscapeContext) : DisplayObjectContainer() {
    init {
        name = "temperature"
    }
}
