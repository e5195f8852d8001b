package yo.radar.palette;

import android.content.Context;

import yo.app.R;

/**
 * The colours of the radar's precipitation intensities, weakest first: the rain palette, or the
 * alt one for snow. Intensity 0 is dry and stays transparent; 1..255 spread evenly over the
 * colours.
 */
public final class RadarPalette {
    private final int[] colors;

    RadarPalette(int[] colors) {
        this.colors = colors;
    }

    public static RadarPalette create(Context context, boolean isAlt) {
        return new RadarPalette(context.getResources().getIntArray(isAlt ? R.array.radar_palette_alt : R.array.radar_palette));
    }

    public int getColor(int intensity) {
        if (intensity <= 0) {
            return 0;
        }
        return colors[Math.min(intensity - 1, 254) * colors.length / 255];
    }
}
