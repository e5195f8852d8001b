package app.lib.host.config.weather;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** The app's weather loading: announces each weather task it starts on {@link #onNewTask}. */
public final class WeatherManager {
    public static boolean firstHomeProviderIsDefault;
    private static final WeatherManager instance = new WeatherManager();
    public final Signal<Event> onNewTask = new Signal<>();

    public static WeatherManager getInstance() {
        return instance;
    }
}
