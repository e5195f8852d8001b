package yo.host;

import android.content.res.Configuration;

/** Keeps the configuration the app runs in, updated on each change. */
public class ConfigurationHandler {
    public Configuration configuration;

    public void onConfigurationChanged(Configuration newConfig) {
        configuration = new Configuration(newConfig);
    }
}
