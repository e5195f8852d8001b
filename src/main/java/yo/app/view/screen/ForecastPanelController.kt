package yo.app.view.screen

import yo.app.App

/** The forecast panel of the app's screen. */
class ForecastPanelController(val app: App) : HudViewController<ForecastPanel>({ ForecastPanel() })
