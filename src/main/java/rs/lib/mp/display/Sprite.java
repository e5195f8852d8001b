package rs.lib.mp.display;

import rs.lib.mp.color.ColorTransforms;

/**
 * A display object that shows a texture region (the first of its frames), tinted by a colour and
 * by a colour transform.
 */
public class Sprite extends DisplayObject {
    private final TextureRegion[] frames;
    private int color = 0xFFFFFF;
    private float[] colorTransform;
    private boolean colorTransformApplied;

    public Sprite(TextureRegion... frames) {
        this.frames = frames;
    }

    public TextureRegion[] getFrames() {
        return frames;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The sprite's colour transform (see {@link ColorTransforms}), to edit and then apply. */
    public float[] requestColorTransform() {
        if (colorTransform == null) {
            colorTransform = ColorTransforms.create();
        }
        return colorTransform;
    }

    /** Puts the edited colour transform into effect. */
    public void applyColorTransform() {
        colorTransformApplied = colorTransform != null;
    }

    @Override
    protected Rectangle measureContent() {
        if (frames.length == 0 || frames[0] == null) {
            return null;
        }
        return new Rectangle(0, 0, frames[0].getWidth(), frames[0].getHeight());
    }
}
