package app.weather;

import rs.lib.mp.event.ObservableValue;

/** The wind of a place: its speed in m/s (negative when it blows to the west). */
public class Wind {
    public final ObservableValue<Float> speed = new ObservableValue<>(0f);
}
