package lib.radar.core.overlay;

/** A moment that the radar has images for; the live one is the latest observation. */
public class TimePoint {
    public boolean isLive;
    private final long timeMillis;

    public TimePoint(long timeMillis, boolean isLive) {
        this.timeMillis = timeMillis;
        this.isLive = isLive;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
