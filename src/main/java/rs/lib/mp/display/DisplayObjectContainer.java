package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A display object with children, drawn in list order (the last on top). A child added while the
 * container is on the stage joins the stage with its whole subtree; a removed one leaves it.
 * Disposing the container disposes its children.
 */
public class DisplayObjectContainer extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();
    private final List<DisplayObject> childrenView = Collections.unmodifiableList(children);

    /** The children, read-only and live. */
    public List<DisplayObject> getChildren() {
        return childrenView;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, child.parent == this ? children.size() - 1 : children.size());
    }

    /** Inserts child at index, taking it from its current parent first. */
    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.add(index, child);
        child.parent = this;
        if (stage != null) {
            child.dispatchStageAdded(stage);
        }
    }

    public void removeChild(DisplayObject child) {
        if (child.parent != this) {
            return;
        }
        children.remove(child);
        child.parent = null;
        if (child.stage != null) {
            child.dispatchStageRemoved();
        }
    }

    public void removeChildren() {
        for (int i = children.size() - 1; i >= 0; i--) {
            removeChild(children.get(i));
        }
    }

    /** The first direct child with this name, or null. */
    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected Rectangle measureContent() {
        Rectangle out = null;
        for (DisplayObject child : children) {
            if (!child.isVisible()) {
                continue;
            }
            Rectangle r = child.toParent(child.getLocalBounds());
            if (r == null) {
                continue;
            }
            if (out == null) {
                out = r;
            } else {
                out.union(r);
            }
        }
        return out;
    }

    @Override
    void dispatchStageAdded(Stage stage) {
        super.dispatchStageAdded(stage);
        for (DisplayObject child : new ArrayList<>(children)) {
            if (child.parent == this && child.stage == null) {
                child.dispatchStageAdded(stage);
            }
        }
    }

    @Override
    void dispatchStageRemoved() {
        for (DisplayObject child : new ArrayList<>(children)) {
            if (child.stage != null) {
                child.dispatchStageRemoved();
            }
        }
        super.dispatchStageRemoved();
    }

    @Override
    protected void doDispose() {
        for (DisplayObject child : new ArrayList<>(children)) {
            child.dispose();
        }
    }
}
