package yo.app.view.screen

import rs.lib.mp.ui.layout.LayoutContainer
import yo.lib.gl.ui.TemperatureIndicator
import yo.lib.gl.ui.inspector.classic.ClassicInspector

/**
 * The inspector and the temperature indicator across the stage: the inspector at the left margin,
 * the indicator at the right one.
 */
class InspectorFolder(private val inspector: ClassicInspector, private val indicator: TemperatureIndicator) : LayoutContainer() {
    private var margin = 0f

    init {
        name = "inspector"
        addChild(inspector)
        addChild(indicator)
    }

    fun setStageHorizontalMargin(margin: Float) {
        this.margin = margin
        invalidate()
    }

    override fun doLayout() {
        inspector.setX(margin)
        indicator.setX(width - margin - indicator.width)
    }
}
