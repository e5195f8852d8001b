/*
 * Builds the full-version notice for a landscape and reports when it closes. Each dialog from
 * createDialog sends its landscape id through dismissEvents when it goes away, whether by OK or
 * any other dismissal.
 */
package yo.host.ui.landscape.dialog;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;

/** The dialog that tells a landscape needs the full version; dismissing it is announced. */
public final class ConfirmDialogHelper {
    public final Signal<Object> dismissEvents = new Signal<>();
    private final FragmentActivity activity;

    public ConfirmDialogHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public AlertDialog createDialog(String landscapeId) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(Translator.translate("Get the full version to use this landscape"))
                .setPositiveButton(Translator.translate("OK"), null).create();
        // The id rides on the event so a listener can tell which landscape the closed notice was
        // for.
        dialog.setOnDismissListener(d -> dismissEvents.dispatch(landscapeId));
        return dialog;
    }
}
