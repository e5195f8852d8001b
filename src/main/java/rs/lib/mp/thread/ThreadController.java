package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs code on one thread through its Looper. In this build the main thread and the renderer's
 * thread both run on the main Looper.
 */
public class ThreadController {
    private final Handler handler;
    private boolean disposed;

    public ThreadController(Looper looper) {
        handler = new Handler(looper);
    }

    public void post(Function0<Unit> block) {
        handler.post(block::invoke);
    }

    public void postDelayed(Function0<Unit> block, long delayMs) {
        handler.postDelayed(block::invoke, delayMs);
    }

    public void queue(Function0<Unit> block) {
        post(block);
    }

    public void runLater(Function0<Unit> block) {
        post(block);
    }

    /** Runs the block now when called on this thread, otherwise posts it. */
    public void execute(Function0<Unit> block) {
        if (isThread()) {
            block.invoke();
        } else {
            post(block);
        }
    }

    public boolean isThread() {
        return handler.getLooper() == Looper.myLooper();
    }

    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public void checkThread() {
        if (!isThread()) {
            throw new IllegalStateException("Wrong thread: " + Thread.currentThread().getName());
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** The main thread's controller. */
    public static ThreadController getInstance() {
        return rs.lib.mp.Threads.getMainThread();
    }
}
