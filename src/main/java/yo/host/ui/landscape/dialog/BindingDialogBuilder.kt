package yo.host.ui.landscape.dialog

import android.app.Activity
import android.content.Context
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Translator

/**
 * The dialog that picks where a landscape is shown: a single choice among the items; in mode 1 a
 * pick waits for OK. A pick, the confirmation and the dismissal are announced.
 */
class BindingDialogBuilder {
    var title = ""
    var mode = 0
    var selectedIndex = 0
    var items: Array<CharSequence> = arrayOf()
    val onConfirm = Signal<Any>()
    val onDismiss = Signal<Any>()
    val onSelect = Signal<Int>()

    fun create(activity: Activity): AlertDialog {
        val builder = AlertDialog.Builder(activity).setTitle(title)
            .setSingleChoiceItems(BindingItemsAdapter(activity, items), selectedIndex) { _, which -> onSelect.dispatch(which) }
        if (mode == 1) builder.setPositiveButton(Translator.translate("OK")) { _, _ -> onConfirm.dispatch(this) }
        val dialog = builder.create()
        dialog.setOnDismissListener { onDismiss.dispatch(this) }
        return dialog
    }
}

/** The items of the binding dialog, with the selected one checked. */
class BindingItemsAdapter(context: Context, items: Array<CharSequence>) :
    ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_single_choice, items) {
    var selected = 0

    fun setSelectedIndex(index: Int) {
        selected = index
        notifyDataSetChanged()
    }
}
