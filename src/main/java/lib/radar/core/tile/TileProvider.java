package lib.radar.core.tile;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

import lib.radar.core.api.RadarService;
import lib.radar.core.overlay.TimePoint;
import yo.radar.palette.RadarPalette;

/**
 * Makes the radar tile images that the map shows. A service tile holds the precipitation's
 * intensity in the red channel of its opaque pixels, and snow where the blue channel is 128 or
 * more; the palette colours rain and the alt palette snow. When the map can't make tiles
 * translucent itself, the provider does.
 */
public class TileProvider {
    static final float TRANSPARENCY_ALPHA = 0.7f;
    private final RadarService service;
    private final boolean applyTransparency;
    private RadarPalette palette;
    private RadarPalette altPalette;
    private boolean showBorders;

    public TileProvider(RadarService service, boolean applyTransparency) {
        this.service = service;
        this.applyTransparency = applyTransparency;
    }

    public RadarService getService() {
        return service;
    }

    public void setPalettes(RadarPalette palette, RadarPalette altPalette) {
        this.palette = palette;
        this.altPalette = altPalette;
    }

    /** Outlines each tile, to show the tile grid while debugging. */
    public void setShowBorders(boolean value) {
        showBorders = value;
    }

    public Bitmap getTile(TimePoint time, int zoom, int x, int y) throws IOException {
        Bitmap source = service.loadTile(time, zoom, x, y);
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int intensity = Color.alpha(p) == 0 ? 0 : Color.red(p);
            int color = (Color.blue(p) >= 128 ? altPalette : palette).getColor(intensity);
            if (applyTransparency) {
                color = Color.argb(Math.round(Color.alpha(color) * TRANSPARENCY_ALPHA), Color.red(color), Color.green(color), Color.blue(color));
            }
            if (showBorders && (i % w == 0 || i < w)) {
                color = Color.MAGENTA;
            }
            pixels[i] = color;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
