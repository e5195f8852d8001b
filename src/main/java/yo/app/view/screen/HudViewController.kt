package yo.app.view.screen

import rs.lib.mp.display.DisplayObject

/** Makes its view on first use and disposes it. */
open class HudViewController<V : DisplayObject>(create: () -> V) {
    val view: V by lazy(create)

    fun requestView(): V = view

    fun dispose() {
        view.dispose()
    }
}
