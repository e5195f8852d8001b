package yo.host.ui.landscape.helper

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import app.landscape.category.ActionModeState

/**
 * Builds landscape menus from an ActionModeState: an option the state offers becomes an action
 * item or an overflow item, with its title and enabled state.
 */
object LandscapeMenuHelper {
    @JvmField
    val instance = this

    fun addItem(activity: Activity, menu: Menu, state: ActionModeState, id: Int) = add(menu, state, id, MenuItem.SHOW_AS_ACTION_IF_ROOM)

    fun addDefault(activity: Activity, menu: Menu, state: ActionModeState, id: Int) = add(menu, state, id, MenuItem.SHOW_AS_ACTION_NEVER)

    /** Ends a menu: its items are shown. */
    fun addFooter(menu: Menu) = menu.setGroupVisible(0, true)

    private fun add(menu: Menu, state: ActionModeState, id: Int, show: Int) {
        if (!state.hasItem(id) || menu.findItem(id) != null) return
        val item = menu.add(0, id, menu.size(), state.getTitle(id))
        item.setShowAsAction(show)
        item.isEnabled = state.enabledStates[id] ?: true
    }
}
