package app.ui.landscape;

import java.util.ArrayList;

import app.ui.context.LandscapeContext;
import app.ui.context.LandscapeContextDelta;
import kotlin.jvm.internal.DefaultConstructorMarker;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import yo.lib.gl.stage.landscape.Landscape;

/**
 * A node of a landscape's part tree. A part joins its landscape when added to a part that has one
 * (it is then initialised), shows while attached and is disposed with its parent. A named part
 * binds on attach to the display object of that name in its parent's container (inside the child
 * {@code parentName} of it when one is given), or makes an empty container of that name there when
 * there is none; a part that has its own display object puts it there instead. Its children use its custom container, else its own container object, else its
 * parent's container.
 */
public class LandscapePart {
    public DisplayObject dob;
    public ArrayList<LandscapePart> children = new ArrayList<>();
    public boolean isStarted;
    public boolean isAttached;
    public boolean isDisposed;
    public LandscapePart parent;
    public LandscapeContext context;
    protected DisplayObjectContainer customContainer;
    private final String name;
    private final String parentName;
    private Landscape landscape;
    private boolean ownDob;
    private float parallaxDistance = Float.NaN;
    private boolean visible = true;

    public LandscapePart() {
        this(null, null);
    }

    public LandscapePart(String name) {
        this(name, null);
    }

    public LandscapePart(String name, String parentName) {
        this.name = name;
        this.parentName = parentName;
    }

    /** Kotlin's default-argument form that decompiled callers use: a bit set in mask means "default". */
    public LandscapePart(String name, String parentName, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : name, (mask & 2) != 0 ? null : parentName);
    }

    public String getName() {
        return name;
    }

    public void add(LandscapePart child) {
        children.add(child);
        child.parent = this;
        if (landscape != null) {
            child.setLandscape(landscape);
        }
        if (isAttached) {
            child.attach();
        }
    }

    public void remove(LandscapePart child) {
        if (child.isAttached) {
            child.detach();
        }
        children.remove(child);
        child.parent = null;
    }

    /** Joins the landscape with the whole subtree and initialises each part that just joined. */
    public void setLandscape(Landscape landscape) {
        if (this.landscape == landscape) {
            return;
        }
        this.landscape = landscape;
        context = landscape.getContext();
        doInit();
        for (LandscapePart child : new ArrayList<>(children)) {
            child.setLandscape(landscape);
        }
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapeView getView() {
        return (LandscapeView) landscape.getView();
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Renderer getRenderer() {
        return landscape.getRenderer();
    }

    public float getVectorScale() {
        return getView().getVectorScale();
    }

    public void setParallaxDistance(float distance) {
        parallaxDistance = distance;
    }

    public float getParallaxDistance() {
        return parallaxDistance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (dob != null) {
            dob.setVisible(visible);
        }
    }

    public DisplayObjectContainer getContainer() {
        if (customContainer != null) {
            return customContainer;
        }
        if (dob instanceof DisplayObjectContainer) {
            return (DisplayObjectContainer) dob;
        }
        return parent == null ? null : parent.getContainer();
    }

    public void setContainer(DisplayObjectContainer container) {
        customContainer = container;
    }

    /** Where this part's display object lives: the parent's container, or its child parentName. */
    private DisplayObjectContainer findHome() {
        DisplayObjectContainer home = parent == null ? null : parent.getContainer();
        if (home != null && parentName != null) {
            DisplayObject d = home.getChildByNameOrNull(parentName);
            home = d instanceof DisplayObjectContainer ? (DisplayObjectContainer) d : null;
        }
        return home;
    }

    public void attach() {
        if (isAttached) {
            return;
        }
        isAttached = true;
        isStarted = true;
        DisplayObjectContainer home = findHome();
        if (dob == null && name != null && home != null) {
            dob = home.getChildByNameOrNull(name);
            if (dob == null) {
                dob = new DisplayObjectContainer();
                dob.name = name;
                ownDob = true;
                home.addChild(dob);
            }
        } else if (dob != null && dob.getParent() == null && home != null) {
            ownDob = true;
            home.addChild(dob);
        }
        if (dob != null && !visible) {
            dob.setVisible(false);
        }
        doAttach();
        attachChildren();
        doAfterAttach();
    }

    public void detach() {
        if (!isAttached) {
            return;
        }
        detachChildren();
        isAttached = false;
        isStarted = false;
        doDetach();
        if (ownDob && dob.getParent() != null) {
            dob.getParent().removeChild(dob);
        } else if (!ownDob && name != null) {
            dob = null;
        }
        ownDob = false;
    }

    public void attachChildren() {
        for (LandscapePart child : new ArrayList<>(children)) {
            child.attach();
        }
    }

    public void detachChildren() {
        for (LandscapePart child : new ArrayList<>(children)) {
            child.detach();
        }
    }

    /** Detaches, disposes the subtree and leaves the parent. */
    public void dispose() {
        if (isDisposed) {
            return;
        }
        detach();
        while (!children.isEmpty()) {
            children.get(0).dispose();
        }
        doDispose();
        isDisposed = true;
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
    }

    /** The preload tasks of the subtree, in one composite; null when no part has one. */
    public CompositeTask createPreloadTask() {
        CompositeTask result = null;
        Task own = doCreatePreloadTask();
        if (own != null) {
            result = new CompositeTask();
            result.add(own);
        }
        for (LandscapePart child : children) {
            Task task = child.createPreloadTask();
            if (task != null) {
                if (result == null) {
                    result = new CompositeTask();
                }
                result.add(task);
            }
        }
        return result;
    }

    /** Hands a change of the landscape context down the subtree; a part gets none before it is attached (attach hands it the whole context). */
    public void landscapeContextChange(LandscapeContextDelta delta) {
        if (!isAttached) {
            return;
        }
        doLandscapeContextChange(delta);
        for (LandscapePart child : new ArrayList<>(children)) {
            child.landscapeContextChange(delta);
        }
    }

    protected void doInit() {
    }

    protected void doAttach() {
    }

    protected void doAfterAttach() {
    }

    protected void doDetach() {
    }

    protected void doDispose() {
    }

    protected Task doCreatePreloadTask() {
        return null;
    }

    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
    }

    /** Runs the special event of this name in the subtree; false when no part has it. */
    public boolean specialEvent(String name) {
        if (doSpecialEvent(name)) {
            return true;
        }
        for (LandscapePart child : new ArrayList<>(children)) {
            if (child.specialEvent(name)) {
                return true;
            }
        }
        return false;
    }

    protected boolean doSpecialEvent(String name) {
        return false;
    }
}
