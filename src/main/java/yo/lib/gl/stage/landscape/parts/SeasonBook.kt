package yo.lib.gl.stage.landscape.parts

import app.ui.context.LandscapeContextDelta
import app.ui.landscape.LandscapePart
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.time.Timer

/**
 * A part that shows the page of the current season: subclasses load the season's content into the
 * custom container, and the child parts attach only while that container is on show (a new one
 * re-attaches them). A season change in the context calls [doPossibleSeasonChange]; every half day
 * [doHalfDayTick] runs. Its own display object, named [path], holds the page.
 */
open class SeasonBook(val path: String?, val assetsDir: String?) : LandscapePart() {
    constructor(path: String?) : this(path, null)

    /** The season on show, null before the first one has loaded. */
    var seasonId: String? = null

    private val halfDayTimer = Timer(HALF_DAY_MS)

    init {
        dob = DisplayObjectContainer().also { it.name = path }
        halfDayTimer.onTick.add { doHalfDayTick() }
        halfDayTimer.start()
    }

    open val hasCustomContainer: Boolean
        get() = customContainer != null

    fun resolveSeasonId(): String = context.seasonState.seasonId

    /** A new page (drawn in vector units, so scaled to the view) re-attaches the children. */
    override fun setContainer(container: DisplayObjectContainer?) {
        detachChildren()
        super.setContainer(container)
        if (isAttached) {
            container?.scale = getVectorScale()
            attachChildren()
        }
    }

    override fun attachChildren() {
        if (customContainer?.parent != null) super.attachChildren()
    }

    open fun buildDobForKey(key: String?): DisplayObject? = null

    open fun doPossibleSeasonChange() {}

    open fun doHalfDayTick() {}

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.season) doPossibleSeasonChange()
    }

    override fun doDispose() {
        halfDayTimer.stop()
    }

    companion object {
        const val HALF_DAY_MS = 12 * 60 * 60 * 1000L
    }
}
