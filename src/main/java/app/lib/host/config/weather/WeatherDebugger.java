package app.lib.host.config.weather;

/** The weather debug tools of debug builds. */
public class WeatherDebugger {
}
