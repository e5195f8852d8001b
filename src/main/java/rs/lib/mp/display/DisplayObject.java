package rs.lib.mp.display;

/**
 * A node of the scene graph. Its position, pivot, scale (applied around the pivot) and rotation (in
 * radians) place it in its parent; alpha, visibility and interactivity are its own. An explicit
 * width or height, once set, replaces the measured size of its content. Subclasses hear of joining
 * and leaving the stage through {@link #doStageAdded} and {@link #doStageRemoved}, and of disposal
 * through {@link #doDispose}.
 */
public class DisplayObject {
    public String name;
    public Object data;
    private float x;
    private float y;
    private float pivotX;
    private float pivotY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotation;
    private float alpha = 1;
    private boolean visible = true;
    private boolean interactive;
    private boolean disposed;
    private float explicitWidth = Float.NaN;
    private float explicitHeight = Float.NaN;
    DisplayObjectContainer parent;
    Stage stage;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /** The horizontal scale, which is the scale of a uniformly scaled object. */
    public float getScale() {
        return scaleX;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float radians) {
        rotation = radians;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public DisplayObjectContainer getParent() {
        return parent;
    }

    public Stage getStage() {
        return stage;
    }

    /** Width in the parent's space: the bounds' width, scale and rotation included. */
    public float getWidth() {
        Rectangle r = toParent(getLocalBounds());
        return r == null ? 0 : r.width;
    }

    public void setWidth(float width) {
        explicitWidth = width / Math.abs(scaleX);
    }

    public float getHeight() {
        Rectangle r = toParent(getLocalBounds());
        return r == null ? 0 : r.height;
    }

    public void setHeight(float height) {
        explicitHeight = height / Math.abs(scaleY);
    }

    /** What this object shows, in its own space, before any explicit size; null when nothing. */
    protected Rectangle measureContent() {
        return null;
    }

    /** The bounds in its own space, explicit width and height applied; null when empty. */
    Rectangle getLocalBounds() {
        Rectangle r = measureContent();
        boolean hasWidth = !Float.isNaN(explicitWidth);
        boolean hasHeight = !Float.isNaN(explicitHeight);
        if (!hasWidth && !hasHeight) {
            return r;
        }
        if (r == null) {
            r = new Rectangle();
        }
        if (hasWidth) {
            r.x = 0;
            r.width = explicitWidth;
        }
        if (hasHeight) {
            r.y = 0;
            r.height = explicitHeight;
        }
        return r;
    }

    /** The box around {@code local} (in this object's space) in the parent's space, or null. */
    Rectangle toParent(Rectangle local) {
        if (local == null) {
            return null;
        }
        float[] m = getLocalMatrix(MatrixUtil.INSTANCE.create());
        Rectangle out = null;
        Point p = new Point();
        for (int i = 0; i < 4; i++) {
            p.x = i % 2 == 0 ? local.x : local.x + local.width;
            p.y = i < 2 ? local.y : local.y + local.height;
            MatrixUtil.INSTANCE.transform(m, p, p);
            if (out == null) {
                out = new Rectangle(p.x, p.y, 0, 0);
            } else {
                out.union(new Rectangle(p.x, p.y, 0, 0));
            }
        }
        return out;
    }

    /** Writes the matrix that maps this object's space to its parent's into m and returns it. */
    float[] getLocalMatrix(float[] m) {
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        m[0] = cos * scaleX;
        m[1] = -sin * scaleY;
        m[3] = sin * scaleX;
        m[4] = cos * scaleY;
        m[2] = x - (m[0] * pivotX + m[1] * pivotY);
        m[5] = y - (m[3] * pivotX + m[4] * pivotY);
        return m;
    }

    /** Writes the matrix that maps this object's space to the root's (the stage's) into m. */
    float[] getWorldMatrix(float[] m) {
        getLocalMatrix(m);
        float[] step = new float[6];
        for (DisplayObject d = parent; d != null; d = d.parent) {
            MatrixUtil.INSTANCE.concat(m, d.getLocalMatrix(step), m);
        }
        return m;
    }

    /** Maps p from this object's space to the stage's into out; p and out may be one point. */
    public Point localToGlobal(Point p, Point out) {
        MatrixUtil.INSTANCE.transform(getWorldMatrix(new float[6]), p, out);
        return out;
    }

    /** Maps p from the stage's space to this object's into out; p and out may be one point. */
    public Point globalToLocal(Point p, Point out) {
        float[] m = getWorldMatrix(new float[6]);
        MatrixUtil.INSTANCE.invert(m, m);
        MatrixUtil.INSTANCE.transform(m, p, out);
        return out;
    }

    /** The area that this object may draw into, in stage space: nothing clips below the stage. */
    public Rectangle getWorldClipRect() {
        Renderer renderer = stage == null ? null : stage.getRenderer();
        return renderer == null ? new Rectangle() : new Rectangle(0, 0, renderer.getWidth(), renderer.getHeight());
    }

    void dispatchStageAdded(Stage stage) {
        this.stage = stage;
        doStageAdded();
    }

    void dispatchStageRemoved() {
        doStageRemoved();
        stage = null;
    }

    /** Called once this object is on the stage; getStage() is set. */
    protected void doStageAdded() {
    }

    /** Called as this object leaves the stage; getStage() is still set. */
    protected void doStageRemoved() {
    }

    /** Called when the stage delivers a click (a press and release) on this interactive object. */
    protected void doClick() {
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Releases what this object holds; a second call does nothing. */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        doDispose();
    }

    protected void doDispose() {
    }
}
