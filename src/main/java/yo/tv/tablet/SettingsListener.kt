package yo.tv.tablet

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.app.App

/** The settings button: opens the settings. */
internal class SettingsListener(private val app: App) : EventListener<Event> {
    override fun onEvent(value: Event?) {
        app.fragment.openSettings()
    }
}
