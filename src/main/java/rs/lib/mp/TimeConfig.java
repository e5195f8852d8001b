package rs.lib.mp;

/** Slows animations down by dividing their time steps; 1 is real time. */
public final class TimeConfig {
    public static float timeDivisor = 1f;

    private TimeConfig() {
    }
}
