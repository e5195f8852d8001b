package app.titanic;

import app.ui.landscape.LandscapeView;

import yo.lib.gl.stage.landscape.Landscape;

public final class OceanView extends LandscapeView {
    public OceanView(Landscape landscape) {
        super(landscape);
    }

    // 1 minus the share of 8 points on the circle around (x, y) whose y lies past the horizon level
    @Override
    protected float doFindShinerOcclusion(float x, float y, float radius) {
        float globalHorizonLevel = getGlobalHorizonLevel();
        // Step is 2π/8 = π/4, so the samples lie 45° apart, starting at (x, y + radius).
        float step = 3.1415927f * 2.0f * (1.0f / 8.0f);
        float hiddenCount = 0.0f;
        for (int i = 0; i < 8; i++) {
            double angle = i * step;
            // A single tempPoint is reused for every sample, so nothing is allocated per call.
            this.tempPoint.x = x + (((float) Math.sin(angle)) * radius);
            this.tempPoint.y = y + (((float) Math.cos(angle)) * radius);
            // With 3 of 8 samples past the horizon, the result is 1 - 3/8 = 0.625.
            hiddenCount += this.tempPoint.y > globalHorizonLevel ? 1.0f : 0.0f;
        }
        return 1.0f - (hiddenCount / 8.0f);
    }
}
