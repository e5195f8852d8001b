package rs.lib.mp.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A piece of work that is started once and finishes once: done, with an error, or cancelled.
 * Starting dispatches {@link #onStartSignal}, then runs doInit and doStart. Finishing runs
 * doFinish, then {@link #onFinishCallback}, then {@link #onFinishSignal}, so a callback can still
 * add work to a composite parent before the parent learns of the finish. A task that finished
 * with an error may be retried when {@link #setUserCanRetryAfterError} allowed it.
 */
public class Task {
    /** Receives the finish event of one task; a task holds at most one. */
    public interface Callback {
        void onFinish(TaskEvent event);
    }

    public final Signal<Event> onStartSignal = new Signal<>();
    public final Signal<Event> onFinishSignal = new Signal<>();
    public Callback onFinishCallback;

    boolean started;
    boolean finished;
    private boolean cancelled;
    private boolean userCanRetryAfterError;
    private RsError error;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RsError getError() {
        return error;
    }

    public void setError(RsError error) {
        this.error = error;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return started && !finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public void setUserCanRetryAfterError(boolean value) {
        userCanRetryAfterError = value;
    }

    public void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> function) {
        onFinishCallback = function == null ? null : function::invoke;
    }

    public void start() {
        if (started) {
            throw new IllegalStateException("Task already started, " + this);
        }
        if (finished) {
            return;
        }
        started = true;
        onStartSignal.dispatch(new TaskEvent(TaskEvent.START, this));
        if (!finished) {
            doInit();
        }
        if (!finished) {
            doStart();
        }
    }

    /** Finishes the task as cancelled; a task that has not started yet will not start. */
    public void cancel() {
        if (finished) {
            return;
        }
        cancelled = true;
        if (started) {
            doCancel();
        }
        finish();
    }

    public void done() {
        finish();
    }

    public void errorFinish(RsError error) {
        if (finished) {
            return;
        }
        this.error = error;
        finish();
    }

    /** Finishes the way {@code other} finished: cancelled, with its error, or done. */
    protected void finishAs(Task other) {
        if (other.isCancelled()) {
            cancel();
        } else if (other.getError() != null) {
            errorFinish(other.getError());
        } else {
            done();
        }
    }

    /** Runs a task that finished with an error again, through doRetry. */
    public void retry(boolean isRepeatedlyClicked) {
        if (!finished || error == null || cancelled || !userCanRetryAfterError) {
            throw new IllegalStateException("Task can't be retried, " + this);
        }
        finished = false;
        doRetry(isRepeatedlyClicked);
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    protected void doRetry(boolean isRepeatedlyClicked) {
        error = null;
        doStart();
    }

    protected void doFinish(TaskEvent event) {
    }

    void finish() {
        if (finished) {
            return;
        }
        finished = true;
        TaskEvent event = new TaskEvent(TaskEvent.FINISH, this);
        doFinish(event);
        Callback callback = onFinishCallback;
        if (callback != null) {
            callback.onFinish(event);
        }
        onFinishSignal.dispatch(event);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + (name == null ? "" : name) + ")";
    }
}
