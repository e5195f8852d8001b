/*
 * Builds an alert dialog around one EditText set up from the caller's hint, starting text and
 * input type. OK passes the field's text to onTextSubmitted, and any dismissal, OK and Cancel
 * included, calls onDismissed.
 */
package core.android.fragment.dialog

import android.app.AlertDialog
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import rs.lib.mp.locale.Translator

/** Builds a dialog with one text field; OK submits the text. */
class TextInputDialogBuilder(private val activity: FragmentActivity) {
    /**
     * The click and dismiss listeners read these properties only when they fire, so they can be
     * set after create.
     */
    var onDismissed: (() -> Unit)? = null
    var onTextSubmitted: ((String) -> Unit)? = null

    fun create(title: String, hint: String, text: String, inputType: Int): AlertDialog? {
        val input = EditText(activity)
        input.inputType = inputType
        input.hint = hint
        input.setText(text)
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(Translator.translate("OK")) { _, _ -> onTextSubmitted?.invoke(input.text.toString()) }
            .setNegativeButton(Translator.translate("Cancel"), null)
            .setOnDismissListener { onDismissed?.invoke() }
            .create()
    }
}
