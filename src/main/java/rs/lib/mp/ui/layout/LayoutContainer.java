package rs.lib.mp.ui.layout;

import rs.lib.mp.display.DisplayObjectContainer;

/**
 * A container with a layout size that lays its content out in {@link #doLayout} on
 * {@link #validate()} after a size change, and plays or pauses its content through
 * {@link #doContentPlay}. Disposal calls {@link #doBeforeChildrenDispose} before the children go.
 */
public class LayoutContainer extends DisplayObjectContainer {
    private boolean play;
    private boolean invalid = true;

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        if (this.play == play) {
            return;
        }
        this.play = play;
        doContentPlay(play);
    }

    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    @Override
    public void setWidth(float width) {
        if (width != getWidth()) {
            super.setWidth(width);
            invalidate();
        }
    }

    @Override
    public void setHeight(float height) {
        if (height != getHeight()) {
            super.setHeight(height);
            invalidate();
        }
    }

    public void invalidate() {
        invalid = true;
    }

    /** Lays the content out if something changed since the last layout. */
    public void validate() {
        if (!invalid) {
            return;
        }
        invalid = false;
        doLayout();
    }

    protected void doLayout() {
    }

    protected void doContentPlay(boolean play) {
    }

    protected void doBeforeChildrenDispose() {
    }

    @Override
    protected void doDispose() {
        doBeforeChildrenDispose();
        super.doDispose();
    }
}
