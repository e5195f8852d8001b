package yo.tv.tablet

import yo.activity.ActivityController
import yo.app.App

/** Makes the HUD's activity controller, which opens the HUD menu. */
internal class HudFactory(private val app: App) : () -> ActivityController {
    override fun invoke(): ActivityController = ActivityController(app)
}
