/*
 * Holds two fixed float bounds, min and max, and prints them as Range(min, max).
 */
package rs.lib.mp;

/** A closed range of floats. */
public class Range {
    public final float min;
    public final float max;

    public Range(float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return "Range(" + min + ", " + max + ")";
    }
}
