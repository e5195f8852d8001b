package yo.host.model.options;

import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.repository.Options;

/** General options: launch count, time shift, install version and other values by key. */
public final class GeneralOptions {
    private GeneralOptions() {
    }

    private static JSONObject json() {
        return Options.getRead().getJson();
    }

    public static int getLaunchCount() {
        return getInt("launch_count", 0);
    }

    public static long getTimeShift() {
        return json().optLong("time_shift", 0L);
    }

    public static int getInt(String key, int defaultValue) {
        return json().optInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        try {
            json().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Options.getWrite().invalidate();
    }

    public static String getString(String key) {
        return json().optString(key, null);
    }

    /** The version code the app was installed with, -1 before the first launch stored it. */
    public static int getInstallVersionCode() {
        return getInt("install_version_code", -1);
    }

    public static void setInstallVersionCode(int value) {
        setInt("install_version_code", value);
    }
}
