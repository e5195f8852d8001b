package yo.host.model.options;

import yo.lib.model.repository.Options;

/** The language the user chose, null for the device's. */
public final class LocaleOptions {
    private LocaleOptions() {
    }

    public static String getLanguage() {
        return Options.getRead().getJson().optString("language", null);
    }
}
