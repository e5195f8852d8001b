package rs.lib.mp.util;

import java.util.Random;
import kotlin.jvm.internal.DefaultConstructorMarker;
import rs.lib.mp.Range;

/** Random picks. */
public final class RandomUtil {
    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    public static <T> T randomItem(T[] items) {
        return items[RANDOM.nextInt(items.length)];
    }

    /** The point of the range at {@code fraction} (0 gives min, 1 gives max). */
    public static float randomFloat(Range range, float fraction) {
        return range.min + fraction * (range.max - range.min);
    }

    /** Kotlin's default-argument form, as decompiled callers write it: bit 2 draws the fraction at random. */
    public static float randomFloat(Range range, float fraction, int defaultsMask, Object marker) {
        return randomFloat(range, (defaultsMask & 2) != 0 ? RANDOM.nextFloat() : fraction);
    }
}
