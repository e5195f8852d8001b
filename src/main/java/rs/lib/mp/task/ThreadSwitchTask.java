package rs.lib.mp.task;

import android.os.Handler;
import kotlin.Unit;
import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadController;

/**
 * Builds a task on another thread, runs it there and finishes on the starting thread the way the
 * target finished: done, with its error, or cancelled. Cancelling cancels the target on its thread.
 */
public class ThreadSwitchTask extends Task {
    private final ThreadController controller;
    private final TaskBuilder builder;
    private volatile Task targetTask;

    public ThreadSwitchTask(ThreadController controller, TaskBuilder builder) {
        this.controller = controller;
        this.builder = builder;
    }

    public Task getTargetTask() {
        return targetTask;
    }

    @Override
    protected void doStart() {
        Handler home = Threads.currentThreadHandler();
        controller.post(() -> {
            if (isFinished()) {
                return Unit.INSTANCE;
            }
            Task target = builder.build();
            targetTask = target;
            target.onFinishSignal.add(event -> {
                home.post(() -> onTargetFinish(target));
            });
            target.start();
            return Unit.INSTANCE;
        });
    }

    private void onTargetFinish(Task target) {
        if (!isFinished()) {
            finishAs(target);
        }
    }

    @Override
    protected void doCancel() {
        Task target = targetTask;
        if (target != null) {
            controller.post(() -> {
                target.cancel();
                return Unit.INSTANCE;
            });
        }
    }
}
