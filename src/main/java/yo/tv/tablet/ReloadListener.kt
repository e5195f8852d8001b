package yo.tv.tablet

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.app.App

/** The reload button: refreshes the weather. */
internal class ReloadListener(private val app: App) : EventListener<Event> {
    override fun onEvent(value: Event?) {
        app.updateWeather()
    }
}
