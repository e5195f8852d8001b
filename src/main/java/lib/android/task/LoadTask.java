package lib.android.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.lib.mp.task.CompositeTask;

/** A screen's load: its parts' load tasks side by side; others wait for it through {@link #onFinish}. */
public class LoadTask extends CompositeTask {
    /** Runs the block once the load has finished (cancelled or not), at once when it has. */
    public void onFinish(Function0<Unit> block) {
        if (isFinished()) {
            block.invoke();
        } else {
            onFinishSignal.once(e -> block.invoke());
        }
    }
}
