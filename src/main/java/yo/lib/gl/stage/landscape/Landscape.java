package yo.lib.gl.stage.landscape;

import app.ui.context.LandscapeContext;
import app.ui.context.LandscapeContextDelta;
import app.ui.landscape.LandscapeView;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/**
 * A landscape on a stage: {@link #init} builds its view and part tree (doInit), the preload task
 * loads what the parts need before it shows, {@link #attach} shows the parts, play and context
 * changes (the context's contextChanged) reach the parts, and disposal ends them. It is as large as its renderer's viewport.
 * Content loads that run while it shows are watched, so the landscape knows when it is loading.
 */
public abstract class Landscape extends DisplayObjectContainer {
    private final CompositeTask contentLoadWatcher = new CompositeTask();
    private final EventListener<DeltaEvent> onContextChange =
            e -> this.view.landPart.landscapeContextChange((LandscapeContextDelta) e.delta);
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
        this.info = info;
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
    }

    protected void doPlayChange(boolean play) {
    }

    /** The parts' preload tasks in one composite (null when none), not started. */
    public Task createPreloadTask() {
        return view.landPart.createPreloadTask();
    }

    public void attach() {
        view.landPart.attach();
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
        if (view != null) {
            view.landPart.dispose();
        }
        super.doDispose();
    }
}
