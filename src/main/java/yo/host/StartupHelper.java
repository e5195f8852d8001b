package yo.host;

import yo.host.model.options.GeneralOptions;

/** Start-up work after the model load: counts the launch. */
public class StartupHelper {
    public void start() {
        GeneralOptions.setInt("launch_count", GeneralOptions.getLaunchCount() + 1);
    }
}
