package yo.tv.tablet

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.app.App

/** The landscape button: opens the landscape organizer. */
internal class LandscapeListener(private val app: App) : EventListener<Event> {
    override fun onEvent(value: Event?) {
        app.fragment.landscapeOrganizer.open(null, null)
    }
}
