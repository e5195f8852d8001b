/*
 * Reads both switches straight from the options JSON on every call, with no caching, so a change
 * to the options shows on the next read.
 */
package yo.host.model.options;

import yo.lib.model.repository.Options;

/** The ongoing notification's options, both on by default. */
public final class NotificationOptions {
    private NotificationOptions() {
    }

    public static boolean isEnabled() {
        return Options.getRead().getJson().optBoolean("notification", true);
    }

    public static boolean isInStatusBar() {
        return Options.getRead().getJson().optBoolean("notification_in_status_bar", true);
    }
}
