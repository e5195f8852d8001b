/*
 * Opens the HUD menu through the controller's lazily created hud.
 */
package yo.tv.tablet

internal class OpenMenuAction(private val controller: TabletScreenController) : () -> Unit {
    override fun invoke() {
        controller.hud.openMenu()
    }
}
