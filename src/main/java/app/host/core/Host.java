package app.host.core;

import android.os.Bundle;

/** Facts of the host app: its file provider, the storage model, and the editor's parameters it keeps. */
public final class Host {
    /** Files are reached through the storage access framework (Android 10 and later). */
    public static boolean scopedStorage = android.os.Build.VERSION.SDK_INT >= 29;
    private static final ExtraParams extraParams = new ExtraParams();

    private Host() {
    }

    public static ExtraParams getExtraParams() {
        return extraParams;
    }

    public static String getFileProviderAuthority() {
        return "yo.app.fileprovider";
    }

    /** The parameters that the editor hands back for its next start. */
    public static final class ExtraParams {
        private Bundle bundle;

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }
    }
}
