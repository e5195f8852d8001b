package yo.lib.gl.stage.landscape;

import app.ui.context.LandscapeContext;
import app.ui.context.LandscapeContextDelta;
import app.ui.landscape.LandscapePart;
import app.ui.landscape.LandscapeView;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.projection.PerspectiveProjector;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.thread.ThreadController;
import yo.lib.gl.stage.sky.SkyPart;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoDelta;

/**
 * A landscape on a stage: {@link #init} builds its view and part tree (doInit), the preload task
 * loads what the parts need before it shows, {@link #attach} shows the parts, play and context
 * changes (the context's contextChanged) reach the parts, and disposal ends them. It is as large as its renderer's viewport.
 * Content loads that run while it shows are watched, so the landscape knows when it is loading.
 */
public abstract class Landscape extends DisplayObjectContainer {
    private final CompositeTask contentLoadWatcher = new CompositeTask();
    private final EventListener<DeltaEvent> onContextChange = e -> {
        this.view.landPart.landscapeContextChange((LandscapeContextDelta) e.delta);
        doLandscapeContextChange();
    };
    private final EventListener<LandscapeInfoDelta> onInfoChange = this::doInfoChange;
    /** Dispatched with the new play state when it changes. */
    public final Signal<Object> onPlayChange = new Signal<>();
    private PerspectiveProjector projector;
    private SkyPart skyPart;
    private LandscapeContext context;
    private LandscapeInfo info;
    private LandscapeView view;
    private boolean play = true;
    private int seasonLoadCount;

    protected Landscape() {
        name = "landscape";
        contentLoadWatcher.setWatcher(true);
    }

    public void init(LandscapeContext context) {
        this.context = context;
        context.contextChanged.add(onContextChange);
        doInit();
    }

    protected abstract void doInit();

    public LandscapeContext getContext() {
        return context;
    }

    public Renderer getRenderer() {
        return context.renderer;
    }

    public LandscapeInfo getInfo() {
        return info;
    }

    public void setInfo(LandscapeInfo info) {
        if (this.info != null) {
            this.info.onChange.remove(onInfoChange);
        }
        this.info = info;
        info.onChange.add(onInfoChange);
    }

    /** The assets folder of the landscape's files: "landscape/" and its id. */
    public String getAssetsDir() {
        return "landscape/" + info.getId();
    }

    public LandscapeView getView() {
        return view;
    }

    public void setView(LandscapeView view) {
        this.view = view;
        addChild(view);
    }

    @Override
    public float getWidth() {
        return getRenderer().getWidth();
    }

    @Override
    public float getHeight() {
        return getRenderer().getHeight();
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        if (this.play == play) {
            return;
        }
        this.play = play;
        doPlayChange(play);
        onPlayChange.dispatch(play);
    }

    protected void doPlayChange(boolean play) {
    }

    /** The parts' preload tasks, the reading of the manifest and the landscape's own in one composite, not started. */
    public Task createPreloadTask() {
        CompositeTask task = view.landPart.createPreloadTask();
        if (task == null) {
            task = new CompositeTask();
        }
        task.add(new LandscapeManifestLoadTask(info.getId()));
        doContributePreloadTask(task);
        return task;
    }

    public void attach() {
        doAttach();
        view.landPart.attach();
        doAfterAttach();
    }

    /** Watches a content load that has started, until it finishes. */
    public void contentLoadTaskStart(Task task) {
        contentLoadWatcher.add(task);
    }

    public void notifyOnSeasonLoadStart() {
        seasonLoadCount++;
    }

    public void notifyOnSeasonLoadFinish() {
        seasonLoadCount--;
    }

    public boolean isLoading() {
        return seasonLoadCount > 0 || !contentLoadWatcher.isFinished();
    }

    @Override
    protected void doDispose() {
        context.contextChanged.remove(onContextChange);
        if (info != null) {
            info.onChange.remove(onInfoChange);
        }
        if (view != null) {
            view.landPart.dispose();
        }
        super.doDispose();
    }

    public LandscapePart getLandPart() {
        return view.landPart;
    }

    /** The sky behind the view, made on first use. */
    public SkyPart getSkyPart() {
        if (skyPart == null) {
            skyPart = new SkyPart();
            view.addChildAt(skyPart.getSkyView(), 0);
        }
        return skyPart;
    }

    public PerspectiveProjector getProjector() {
        return projector;
    }

    public void setProjector(PerspectiveProjector projector) {
        this.projector = projector;
    }

    public ThreadController getThreadController() {
        return getRenderer().getThreadController();
    }

    /** Runs the special event of this name in the parts; false when no part has it. */
    public boolean specialEvent(String name) {
        return view.landPart.specialEvent(name);
    }

    protected void doAttach() {
    }

    protected void doAfterAttach() {
    }

    protected void doContributePreloadTask(CompositeTask parent) {
    }

    /** Called after {@link LandscapeInfo#apply} on its info. */
    protected void doInfoChange(LandscapeInfoDelta delta) {
    }

    protected void doLandscapeContextChange() {
    }
}
