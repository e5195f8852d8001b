package rs.lib.mp.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The frame clock of a landscape: its driver calls {@link #tick} once a frame, and listeners read
 * the frame's time and the time since the previous frame.
 */
public class Ticker {
    public final Signal<Event> onTick = new Signal<>();
    private long time;
    private long deltaMs;
    private boolean ticked;

    public long getTime() {
        return time;
    }

    public long getDeltaMs() {
        return deltaMs;
    }

    public void tick(long timeMs) {
        deltaMs = ticked ? timeMs - time : 0;
        time = timeMs;
        ticked = true;
        onTick.dispatch(new Event("tick"));
    }
}
