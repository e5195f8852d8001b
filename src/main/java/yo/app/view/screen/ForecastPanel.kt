package yo.app.view.screen

import kotlin.math.floor
import kotlin.math.max
import rs.lib.mp.display.DisplayObjectContainer

/**
 * The forecast panel: a row of cells below its top margin, inside its side margins, as many as fit
 * at the minimum cell width; fixed-width cells keep that width, others share the row.
 */
class ForecastPanel : HudView("forecastPanel", 0f, 0f) {
    var isRoundTop = true
    var minCellWidth = 100f
    var isFixedWidth = false
    var topMargin = 0
    var sideMargin = 0
    var showSideFields = true
    private var timeBar: TimeBar? = null

    /** The time bar whose hour the panel goes with. */
    fun setTimeBar(timeBar: TimeBar) {
        this.timeBar = timeBar
    }

    override fun doLayout() {
        removeChildren()
        val rowWidth = width - 2 * sideMargin
        val count = max(1, floor(rowWidth / minCellWidth).toInt())
        val cellWidth = if (isFixedWidth) minCellWidth else rowWidth / count
        for (i in 0 until count) {
            val cell = DisplayObjectContainer()
            cell.name = "cell"
            cell.setX(sideMargin + i * cellWidth)
            cell.setY(topMargin.toFloat())
            cell.setWidth(cellWidth)
            cell.setHeight(height - topMargin)
            addChild(cell)
        }
    }
}
