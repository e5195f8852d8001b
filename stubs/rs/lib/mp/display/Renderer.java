package rs.lib.mp.display;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.lib.mp.Threads;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.Gl;
import rs.lib.mp.gl.buffer.FrameBuffer;
import rs.lib.mp.thread.ThreadController;

/**
 * Stand-in for the GL renderer of a stage. It keeps the viewport size, its stage and textures,
 * the override state that draws read, the resize and context-restored signals and, per frame,
 * calls each visible {@link Renderable} on the stage; it draws nothing, except that a draw into a
 * bound frame buffer is recorded on the buffer's texture. Its thread is the main thread: posted
 * work runs on the main looper.
 */
public class Renderer {
    public float[] overrideMatrix;
    public Rectangle overrideClipRect;
    public float overrideAlpha = 1;
    public final Signal<Object> onResize = new Signal<>();
    public final Signal<Object> onContextRestored = new Signal<>();
    private final TextureManager textureManager = new TextureManager();
    private int width;
    private int height;
    private Stage stage;
    private boolean animationDisabled;
    private boolean disposed;
    private Handler handler;

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Sets the viewport size, as the surface reports it, and dispatches onResize. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        onResize.dispatch(this);
    }

    public Signal<Object> getOnResize() {
        return onResize;
    }

    public Stage getStage() {
        return stage;
    }

    public Stage findStage() {
        return stage;
    }

    void setStage(Stage stage) {
        this.stage = stage;
    }

    public boolean isAnimationDisabled() {
        return animationDisabled;
    }

    public void setAnimationDisabled(boolean animationDisabled) {
        this.animationDisabled = animationDisabled;
    }

    /** Runs f later on the renderer's thread. */
    public void post(Function0<Unit> f) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(f::invoke);
    }

    /** Renders a frame: calls render on each visible Renderable in the stage's tree. */
    public void render() {
        if (stage != null) {
            renderTree(stage);
        }
    }

    private void renderTree(DisplayObject d) {
        if (!d.isVisible()) {
            return;
        }
        if (d instanceof Renderable) {
            ((Renderable) d).render(this);
        }
        if (d instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) d).getChildren()) {
                renderTree(child);
            }
        }
    }

    public void begin() {
    }

    public void end() {
    }

    /** Draws d; only a draw into a bound frame buffer leaves a trace, on its texture. */
    public void draw(DisplayObject d) {
        FrameBuffer target = Gl.INSTANCE.getBoundFrameBuffer();
        if (target != null && target.getTexture() != null) {
            target.getTexture().drawn.add(d);
        }
    }

    /** The renderer's thread, which is the main thread in this build. */
    public ThreadController getThreadController() {
        return Threads.getMainThread();
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }
}
