package yo.app.view.screen

import yo.app.App

/** The state of the app's screen. */
class StateController(val owner: App)
