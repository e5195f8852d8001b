package rs.lib.mp.astro;

/**
 * The sunrise and sunset of one day over a place: the minutes at which the sun's upper edge
 * (elevation -0.833°) crosses the horizon, in ms from the start of the day (its local midnight,
 * given in GMT), or -1 when it doesn't cross that day. The event kind names what is computed.
 */
public class SunRiseSetCalculator {
    private static final double HORIZON = -0.833;
    private static final long STEP_MS = 60000;
    private long sunrise = -1;
    private long sunset = -1;

    public SunRiseSetCalculator(EarthPosition position, long gmtDayStart, float timeZone, String eventKind) {
        SunCalculator calculator = new SunCalculator();
        boolean wasUp = false;
        for (long t = 0; t <= 86400000L; t += STEP_MS) {
            calculator.setTime(gmtDayStart + t);
            boolean up = calculator.getSunPosition(position).elevation > HORIZON;
            if (t > 0 && up && !wasUp && sunrise < 0) {
                sunrise = t;
            } else if (t > 0 && !up && wasUp && sunset < 0) {
                sunset = t;
            }
            wasUp = up;
        }
    }

    public long getSunriseTime() {
        return sunrise;
    }

    public long getSunsetTime() {
        return sunset;
    }
}
