package yo.alarm.lib;

import rs.lib.mp.Callback;

/** Loads the app's model for the alarm parts and calls back once it is loaded. */
public interface ModelLoader {
    void load(Callback callback);
}
