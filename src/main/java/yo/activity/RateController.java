package yo.activity;

import android.app.AlertDialog;

import rs.lib.mp.locale.Translator;

/** Asks the user to rate the app before it opens the store's page. */
public class RateController {
    private final MainFragment fragment;

    public RateController(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void show() {
        new AlertDialog.Builder(fragment.requireActivity())
                .setMessage(Translator.get("Do you like the app?"))
                .setPositiveButton(Translator.get("Rate"), (d, w) -> fragment.openRateApp())
                .setNegativeButton(Translator.get("No"), null)
                .show();
    }
}
