/*
 * Handles taps in the surprise list: it logs one generic analytics action, passes the tapped
 * item's id to SurpriseMenu.selectItem and then dismisses the dialog.
 */
package yo.activity

import android.app.AlertDialog
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import java.util.HashMap

import common.core.AnalyticsCategory

import rs.lib.mp.Analytics

class SurpriseMenuItemClickListener (
    private val listView: ListView,
    val menu: SurpriseMenu,
    private val dialog: AlertDialog
) : AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        val adapter = listView.adapter
        // The item is read by position from the list view's own adapter, and the analytics name is
        // the same for every item.
        val item = adapter.getItem(position) as OverflowItem
        val menuId = item.id
        val params: MutableMap<String, String> = HashMap()
        params.put("name", "menu_surprise")
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, params)
        SurpriseMenu.selectItem(menu, menuId)
        dialog.dismiss()
    }
}
