package rs.lib.gl.ui.layout;

import java.util.List;

import rs.lib.mp.display.DisplayObject;

/** Places visible children side by side from x = 0, left to right, with a gap between them. */
public class BoxLayout {
    private float gap;

    public void setGap(float gap) {
        this.gap = gap;
    }

    public void apply(List<DisplayObject> children) {
        float x = 0;
        for (DisplayObject child : children) {
            if (!child.isVisible()) {
                continue;
            }
            child.setX(x);
            child.setY(0);
            x += child.getWidth() + gap;
        }
    }
}
