package yo.host;

import android.content.res.Configuration;

/** Receives each configuration change of the app. */
public class ConfigurationHandler {
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
