package yo.app.view.screen

import yo.lib.gl.ui.TemperatureIndicator
import yo.lib.gl.ui.inspector.classic.ClassicInspector

/** The weather inspector of the screen: its folder, made once, and its menu. */
class InspectorController {
    var folder: InspectorFolder? = null
        private set
    val menu = InspectorMenu()

    fun createFolder(inspector: ClassicInspector, indicator: TemperatureIndicator): InspectorFolder {
        val folder = InspectorFolder(inspector, indicator)
        this.folder = folder
        return folder
    }

    fun dispose() {
        folder?.dispose()
    }
}
