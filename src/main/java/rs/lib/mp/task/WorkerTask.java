package rs.lib.mp.task;

import android.os.Handler;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import rs.lib.mp.Logger;
import rs.lib.mp.RsError;
import rs.lib.mp.Threads;

/**
 * Runs {@link #doRun} on a background thread, then finishes on the thread that started it, where
 * doFinish runs. An exception in doRun finishes the task with an error.
 */
public abstract class WorkerTask extends Task {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "WorkerTask");
        thread.setDaemon(true);
        return thread;
    });

    public abstract void doRun();

    @Override
    protected void doStart() {
        Handler home = Threads.currentThreadHandler();
        EXECUTOR.execute(() -> {
            RuntimeException failure = null;
            try {
                if (!isFinished()) {
                    doRun();
                }
            } catch (RuntimeException e) {
                Logger.error("WorkerTask", Logger.formatThrowable(e));
                failure = e;
            }
            RuntimeException error = failure;
            home.post(() -> {
                if (error != null) {
                    errorFinish(new RsError("error", String.valueOf(error.getMessage())));
                } else {
                    done();
                }
            });
        });
    }
}
