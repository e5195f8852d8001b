package yo.app.view.screen

/** The panels of a screen. */
class PanelController(val owner: ScreenController)
