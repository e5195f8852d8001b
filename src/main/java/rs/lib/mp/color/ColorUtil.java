package rs.lib.mp.color;

/** Helpers for 0xRRGGBB colours. */
public final class ColorUtil {
    private ColorUtil() {
    }

    /** The colour {@code ratio} of the way from {@code from} to {@code to}, channel by channel. */
    public static int mix(int from, int to, float ratio) {
        int r = mixChannel(from >> 16 & 0xff, to >> 16 & 0xff, ratio);
        int g = mixChannel(from >> 8 & 0xff, to >> 8 & 0xff, ratio);
        int b = mixChannel(from & 0xff, to & 0xff, ratio);
        return r << 16 | g << 8 | b;
    }

    private static int mixChannel(int a, int b, float ratio) {
        return Math.round(a + (b - a) * ratio);
    }
}
