/*
 * Adding or removing a child marks the container invalid, so its layout places all children again
 * at the next layout pass.
 */
package rs.lib.gl.ui;

import rs.lib.gl.ui.layout.BoxLayout;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.ui.layout.LayoutContainer;

/** A container whose children its layout places on {@link #validate()}. */
public class FlowContainer extends LayoutContainer {
    private final BoxLayout layout;

    public FlowContainer(BoxLayout layout) {
        this.layout = layout;
    }

    @Override
    public void addChildAt(DisplayObject child, int index) {
        super.addChildAt(child, index);
        invalidate();
    }

    @Override
    public void removeChild(DisplayObject child) {
        super.removeChild(child);
        invalidate();
    }

    @Override
    protected void doLayout() {
        // Hands the whole child list to the box layout, which skips hidden children.
        layout.apply(getChildren());
    }
}
