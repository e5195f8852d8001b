package app.ui.landscape;

import app.ui.context.LandscapeContext;
import rs.lib.mp.display.DisplayObject;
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
    protected final Point tempPoint = new Point();
    private float vectorScale = Float.NaN;
    private float landParallaxRadiusX;
    private float landParallaxRadiusY;
    private boolean renderedToTexture;
    private float renderedTextureScale = 1;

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
        return Float.isNaN(vectorScale) ? getWidth() / VECTOR_WIDTH : vectorScale;
    }

    public void setVectorScale(float vectorScale) {
        this.vectorScale = vectorScale;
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

    /**
     * The y of the highest land point in view pixels: the top of the sky line, else the horizon of
     * the landscape's manifest, else the bottom.
     */
    public float getSkyHorizonLevel() {
        if (skyLine == null || skyLine.getPoints().length == 0) {
            float level = landscape.getInfo() == null ? Float.NaN : landscape.getInfo().getManifest().getHorizonLevel();
            return Float.isNaN(level) ? getHeight() : level * getHeight();
        }
        float top = Float.MAX_VALUE;
        for (Point p : skyLine.getPoints()) {
            top = Math.min(top, p.y);
        }
        return top * getVectorScale();
    }

    public Landscape getLandscape() {
        return landscape;
    }

    /** How far the land moves with the device's tilt, as a vector (the renderer's parallax). */
    public void setLandParallaxRadiusVector(float x, float y) {
        landParallaxRadiusX = x;
        landParallaxRadiusY = y;
    }

    /** Whether the renderer draws the view into a texture first, and at what scale of the view. */
    public void setRenderedToTexture(boolean renderedToTexture) {
        this.renderedToTexture = renderedToTexture;
    }

    public void setRenderedTextureScale(float renderedTextureScale) {
        this.renderedTextureScale = renderedTextureScale;
    }

    /** Puts dob, a child of container, at the view's vector point (x, y). */
    public void placeAtVectorPoint(DisplayObject dob, DisplayObject container, float x, float y) {
        float scale = getVectorScale();
        Point p = localToGlobal(new Point(x * scale, y * scale), new Point());
        container.globalToLocal(p, p);
        dob.setX(p.x);
        dob.setY(p.y);
    }

    /** The sky horizon level in stage coordinates. */
    public float getGlobalHorizonLevel() {
        tempPoint.x = 0;
        tempPoint.y = getSkyHorizonLevel();
        return localToGlobal(tempPoint, tempPoint).y;
    }

    /**
     * How much of a shiner (the sun's glare) of this radius around the stage point (x, y) shows, from
     * 0 (hidden) to 1.
     */
    public float findShinerOcclusion(float x, float y, float radius) {
        return doFindShinerOcclusion(x, y, radius);
    }

    protected float doFindShinerOcclusion(float x, float y, float radius) {
        return 1;
    }
}
