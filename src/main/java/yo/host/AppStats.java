package yo.host;

import rs.lib.mp.time.TimeUtil;

/** Usage statistics of the app: when this run started. */
public class AppStats {
    public long startTime;

    public AppStats getTracker() {
        return this;
    }

    public void start() {
        startTime = TimeUtil.now();
    }
}
