package app.ui.landscape;

import app.ui.context.LandscapeContext;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Point;
import yo.lib.gl.stage.landscape.Landscape;

/**
 * What a landscape shows: its land part (the root of the part tree, with the container "land") in
 * a view as large as the landscape. The landscape is drawn in vector units, {@link #VECTOR_WIDTH}
 * across the view; the sky line says where the land meets the sky.
 */
public class LandscapeView extends DisplayObjectContainer {
    public static final float VECTOR_WIDTH = 960;
    public final LandscapePart landPart = new LandscapePart();
    private final Landscape landscape;
    private float parallaxDistanceToLand;
    private CurveHitTester skyLine;

    public LandscapeView(Landscape landscape) {
        this.landscape = landscape;
        name = "view";
        DisplayObjectContainer land = new DisplayObjectContainer();
        land.name = "land";
        addChild(land);
        landPart.dob = land;
        landPart.setLandscape(landscape);
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
    }

    @Override
    public float getWidth() {
        return landscape.getWidth();
    }

    @Override
    public float getHeight() {
        return landscape.getHeight();
    }

    /** View pixels per vector unit. */
    public float getVectorScale() {
        return getWidth() / VECTOR_WIDTH;
    }

    public void setParallaxDistanceToLand(float distance) {
        parallaxDistanceToLand = distance;
    }

    public void setSkyLine(CurveHitTester skyLine) {
        this.skyLine = skyLine;
    }

    public CurveHitTester getSkyLine() {
        return skyLine;
    }

    /** The y of the highest land point in view pixels: the top of the sky line, else the bottom. */
    public float getSkyHorizonLevel() {
        if (skyLine == null || skyLine.getPoints().length == 0) {
            return getHeight();
        }
        float top = Float.MAX_VALUE;
        for (Point p : skyLine.getPoints()) {
            top = Math.min(top, p.y);
        }
        return top * getVectorScale();
    }
}
