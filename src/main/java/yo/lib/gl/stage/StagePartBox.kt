/*
 * A content box that listens for landscape context changes only while its content is visible. It
 * passes each change to the overridable doStageChange hook, so hidden boxes get no stage updates.
 */
package yo.lib.gl.stage

import app.ui.context.LandscapeContext
import rs.lib.mp.sound.SoundManager
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.ui.box.ContentBox

open class StagePartBox(protected val landscapeContext: LandscapeContext) : ContentBox() {

    val soundManager: SoundManager
        get() = landscapeContext.soundManager as SoundManager

    override fun isContentVisible(): Boolean {
        return super.isContentVisible()
    }

    override fun setContentVisible(value: Boolean) {
        // Returning early on an unchanged value keeps the listener from being added twice, or
        // removed when it was never added.
        if (super.isContentVisible() == value) return
        super.setContentVisible(value)
        if (value) {
            landscapeContext.contextChanged.add(onLandscapeContextChange)
        } else {
            landscapeContext.contextChanged.remove(onLandscapeContextChange)
        }
    }

    /**
     * Override this function to do respond to an update to the stage.
     */
    protected open fun doStageChange(e: DeltaEvent) {

    }

    private val onLandscapeContextChange = object : EventListener<DeltaEvent?> {
        override fun onEvent(value: DeltaEvent?) {
            // The non-null cast means a null event from contextChanged would throw here.
            doStageChange(value as DeltaEvent)
        }
    }
}
