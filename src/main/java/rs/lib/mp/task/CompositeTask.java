package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Runs its children side by side and finishes when all of them have finished. Children added
 * while it runs start at once. A child that fails (not cancelled) fails the whole task with the
 * child's error; a cancelled child just counts as finished. Finishing cancels the children still
 * running.
 * <p>
 * In watcher mode it starts nothing: it waits for tasks that others run, counts as finished while
 * none is pending, and finishes (dispatching its signal) each time the last pending one finishes.
 */
public class CompositeTask extends Task {
    private final List<Task> children = new ArrayList<>();
    private final EventListener<Event> childFinish = event -> onChildFinish(((TaskEvent) event).getTask());
    private boolean watcher;
    private boolean starting;

    public void setWatcher(boolean watcher) {
        this.watcher = watcher;
        if (watcher && children.isEmpty()) {
            finished = true;
        }
    }

    public void add(Task task) {
        if (watcher) {
            if (task.isFinished() || children.contains(task)) {
                return;
            }
            children.add(task);
            started = true;
            finished = false;
            task.onFinishSignal.add(childFinish);
            return;
        }
        children.add(task);
        if (task.isFinished()) {
            checkComplete();
            return;
        }
        task.onFinishSignal.add(childFinish);
        if (isRunning() && !task.isStarted()) {
            task.start();
        }
    }

    @Override
    protected void doStart() {
        starting = true;
        for (Task child : new ArrayList<>(children)) {
            if (isFinished()) {
                break;
            }
            if (!child.isStarted()) {
                child.start();
            }
        }
        starting = false;
        checkComplete();
    }

    @Override
    protected void doCancel() {
        cancelChildren();
    }

    @Override
    protected void doFinish(TaskEvent event) {
        cancelChildren();
    }

    private void cancelChildren() {
        for (Task child : new ArrayList<>(children)) {
            child.onFinishSignal.remove(childFinish);
            child.cancel();
        }
    }

    private void onChildFinish(Task child) {
        child.onFinishSignal.remove(childFinish);
        if (watcher) {
            children.remove(child);
            if (children.isEmpty()) {
                finish();
            }
            return;
        }
        if (!isRunning() || isCancelled()) {
            return;
        }
        if (child.getError() != null && !child.isCancelled()) {
            errorFinish(child.getError());
            return;
        }
        checkComplete();
    }

    private void checkComplete() {
        if (!isRunning() || starting) {
            return;
        }
        for (Task child : children) {
            if (!child.isFinished()) {
                return;
            }
        }
        done();
    }
}
