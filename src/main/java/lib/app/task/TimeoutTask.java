package lib.app.task;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.time.Timer;

/**
 * Runs a task and finishes as it does, or done once the timeout has passed, leaving the task to go
 * on. Cancelling cancels the task.
 */
public class TimeoutTask extends Task {
    private final Task task;
    private final Timer timer;
    private final EventListener<Event> onTaskFinish = e -> onTaskFinish();
    private final EventListener<Event> onTimeout = e -> done();

    public TimeoutTask(long timeoutMs, Task task) {
        this.task = task;
        timer = new Timer(timeoutMs, 1);
    }

    @Override
    protected void doStart() {
        timer.onTick.add(onTimeout);
        timer.start();
        task.onFinishSignal.add(onTaskFinish);
        if (!task.isStarted()) {
            task.start();
        } else if (task.isFinished()) {
            onTaskFinish();
        }
    }

    private void onTaskFinish() {
        finishAs(task);
    }

    @Override
    protected void doCancel() {
        task.cancel();
    }

    @Override
    protected void doFinish(TaskEvent event) {
        timer.stop();
        timer.onTick.remove(onTimeout);
        task.onFinishSignal.remove(onTaskFinish);
    }
}
