package rs.lib.mp.math;

/** Arithmetic helpers. */
public final class RsMath {
    private RsMath() {
    }

    /** Maps value linearly from [fromMin, fromMax] to [toMin, toMax]. */
    public static float map(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return toMin + (value - fromMin) / (fromMax - fromMin) * (toMax - toMin);
    }
}
