package yo.lib.gl.stage.landscape;

import app.ui.context.LandscapeContext;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.task.Task;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/**
 * Shows the selected landscape on a stage: {@link #load} makes it by id through the native
 * landscape registry, initialises it with the host's context, adds it to the stage, runs its
 * preload and then attaches it, and hands it the whole context as changed. Every frame
 * ({@link #FRAME_MS}) the context's ticker ticks (on the app's clock, wall-clock ms) and the
 * landscape's state is dispatched on the context's events.
 */
public class LandscapeHost {
    public static final long FRAME_MS = 33;
    private final Stage stage;
    private final LandscapeContext context;
    private final Timer frameTimer = new Timer(FRAME_MS);
    private final EventListener<Event> onFrame = e -> tick();
    private Landscape landscape;

    public LandscapeHost(Stage stage) {
        this.stage = stage;
        context = new LandscapeContext(stage.getRenderer(), new SoundManager());
        frameTimer.onTick.add(onFrame);
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    /** Replaces the landscape on show with the one of this id. */
    public Landscape load(String landscapeId) {
        Landscape next = NativeLandscapeRegistry.create(landscapeId);
        if (next == null) {
            throw new IllegalArgumentException("No landscape with id " + landscapeId);
        }
        unload();
        LandscapeInfo info = LandscapeInfoCollection.getOrCreate(landscapeId);
        next.setInfo(info);
        landscape = next;
        next.init(context);
        stage.addChild(next);
        Task preload = next.createPreloadTask();
        if (preload == null) {
            next.attach();
            context.applyAll();
        } else {
            preload.onFinishCallback = e -> {
                if (landscape == next) {
                    next.attach();
                    context.applyAll();
                }
            };
            preload.start();
        }
        frameTimer.start();
        return next;
    }

    private void tick() {
        context.ticker.tick(TimeUtil.now());
        if (landscape != null) {
            context.dispatchState(landscape.isLoading(), !landscape.isPlay());
        }
    }

    /** Takes the landscape off the stage and disposes it. */
    public void unload() {
        frameTimer.stop();
        if (landscape != null) {
            stage.removeChild(landscape);
            landscape.dispose();
            landscape = null;
        }
    }

    /** Places the landscape in this area of the stage. */
    public void setBounds(float x, float y, float width, float height) {
        if (landscape != null) {
            landscape.setX(x);
            landscape.setY(y);
        }
    }
}
