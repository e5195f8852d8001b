package app.titanic;

import app.ui.landscape.LandscapeView;

import rs.lib.mp.display.Point;

import yo.lib.gl.stage.landscape.Landscape;

public final class OceanView extends LandscapeView {
    public OceanView(Landscape landscape) {
        super(landscape);
    }

    // 1 minus the share of 8 points on the circle around (x, y) whose y lies past the horizon level
    @Override
    protected float doFindShinerOcclusion(float x, float y, float radius) {
        int next;
        float globalHorizonLevel = getGlobalHorizonLevel();
        double pi = (double) 3.1415927f;
        // Step is 2π/8 = π/4, so the samples lie 45° apart, starting at (x, y + radius).
        float step = ((float) pi) * 2.0f * (1.0f / ((float) 8));
        float hiddenCount = 0.0f;
        for (int i = 0; i < 8; i = next) {
            next = i + 1;
            double angle = (double) (((float) i) * step);
            // A single tempPoint is reused for every sample, so nothing is allocated per call.
            Point point = this.tempPoint;
            point.x = x + (((float) Math.sin(angle)) * radius);
            Point point2 = this.tempPoint;
            point2.y = y + (((float) Math.cos(angle)) * radius);
            // With 3 of 8 samples past the horizon, the result is 1 - 3/8 = 0.625.
            hiddenCount += this.tempPoint.y > globalHorizonLevel ? 1.0f : 0.0f;
        }
        return 1.0f - (hiddenCount / ((float) 8));
    }
}
