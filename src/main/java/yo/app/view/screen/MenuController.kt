package yo.app.view.screen

/** The menus of a screen. */
class MenuController(val owner: ScreenController)
