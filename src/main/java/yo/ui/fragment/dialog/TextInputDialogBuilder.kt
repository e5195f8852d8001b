package yo.ui.fragment.dialog

import android.app.Activity
import android.app.Dialog
import android.text.InputFilter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import rs.lib.mp.locale.Translator

/** A dialog that asks for a line of text of a maximum length; it submits it or cancels. */
class TextInputDialogBuilder(private val activity: Activity) {
    var onSubmit: ((String) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    fun build(title: String, hint: String, initial: String, maxLength: Int): Dialog {
        val input = EditText(activity)
        input.hint = hint
        input.setText(initial)
        input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        return AlertDialog.Builder(activity).setTitle(title).setView(input)
            .setPositiveButton(Translator.translate("OK")) { _, _ -> onSubmit?.invoke(input.text.toString()) }
            .setOnCancelListener { onCancel?.invoke() }
            .create()
    }
}
