package lib.app.android.utils;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reads and writes plain values (text, numbers, flags) between maps and bundles. */
public final class BundleHelper {
    private BundleHelper() {
    }

    /** Every value of the bundle by key. */
    public static Map<String, Object> readState(Bundle bundle) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    public static String getString(Bundle bundle, String key) {
        return bundle.getString(key);
    }

    /** Puts each value of the map into the bundle under its key; a null stays null. */
    public static void putMap(LinkedHashMap<String, Object> map, Bundle bundle) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) {
                bundle.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                bundle.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                bundle.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Double) {
                bundle.putDouble(e.getKey(), (Double) v);
            } else {
                bundle.putString(e.getKey(), v == null ? null : v.toString());
            }
        }
    }
}
