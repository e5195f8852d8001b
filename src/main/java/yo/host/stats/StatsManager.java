package yo.host.stats;

/** The app's usage statistics, created once the model has loaded. */
public class StatsManager {
}
