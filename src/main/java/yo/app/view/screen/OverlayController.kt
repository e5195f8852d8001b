package yo.app.view.screen

/** The overlays of a screen. */
class OverlayController(val owner: ScreenController)
