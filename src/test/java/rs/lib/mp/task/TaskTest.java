/*
 * Checks the Task life cycle and its composites on Robolectric's main looper. Logged records the
 * start signal, doFinish, the finish callback and the finish signal in the shared log, so the
 * order of each finish can be read off. Later tests cover CompositeTask, watcher mode,
 * ThreadSwitchTask and WorkerTask, idling the looper where a finish is posted.
 */
package rs.lib.mp.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.mp.RsError;
import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadCheck;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private final List<String> log = new ArrayList<>();

    private class Logged extends Task {
        private final String name;

        Logged(String name) {
            this.name = name;
            onStartSignal.add(event -> log.add(name + " start"));
            onFinishCallback = event -> log.add(name + " callback");
            onFinishSignal.add(event -> log.add(name + " signal"));
        }

        @Override
        protected void doFinish(TaskEvent event) {
            // Tags a cancelled finish so the log shows which path reached doFinish.
            log.add(name + " doFinish" + (isCancelled() ? " cancelled" : ""));
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishRunsDoFinishThenCallbackThenSignalAndCancelFinishesOnce() {
        Logged task = new Logged("a");
        task.start();
        assertTrue(task.isRunning());
        // Cancelling after done changes nothing: the task stays successful and logs no second
        // finish.
        task.done();
        task.cancel();
        assertTrue(task.isSuccess());
        Logged cancelled = new Logged("b");
        cancelled.start();
        cancelled.cancel();
        // Done after cancel is ignored. The cancelled finish is the only one, and the task ends
        // neither running nor successful.
        cancelled.done();
        assertTrue(cancelled.isCancelled() && !cancelled.isSuccess() && !cancelled.isRunning());
        assertEquals(List.of("a start", "a doFinish", "a callback", "a signal",
                "b start", "b doFinish cancelled", "b callback", "b signal"), log);
        Logged never = new Logged("c");
        // A task cancelled before start never starts.
        never.cancel();
        never.start();
        assertFalse(never.isStarted());
    }

    @Test
    public void compositeWaitsForChildrenAddedByACallbackAndFailsWithAChild() {
        CompositeTask composite = new CompositeTask();
        Task first = new Task();
        Task second = new Task();
        // The second child is added from the first child's finish callback. The composite then
        // keeps running until that child also finishes.
        first.onFinishCallback = event -> composite.add(second);
        composite.add(first);
        composite.start();
        first.done();
        assertTrue(second.isRunning() && composite.isRunning());
        second.done();
        assertTrue(composite.isSuccess());

        CompositeTask failing = new CompositeTask();
        Task bad = new Task();
        Task other = new Task();
        failing.add(bad);
        failing.add(other);
        failing.start();
        // One child's error ends the composite with that error and cancels the sibling that was
        // still running.
        bad.errorFinish(new RsError("error", "no"));
        assertEquals("no", failing.getError().getMessage());
        assertTrue(failing.isFinished() && other.isCancelled());
    }

    @Test
    public void watcherIsFinishedWhileIdleAndSignalsEachTimeItsTasksEnd() {
        CompositeTask watcher = new CompositeTask();
        watcher.setWatcher(true);
        watcher.onFinishSignal.add(event -> log.add("idle"));
        // A watcher with no tasks counts as finished, and no finish signal is logged at that
        // point.
        assertTrue(watcher.isFinished());
        Task task = new Task();
        task.start();
        watcher.add(task);
        assertFalse(watcher.isFinished());
        // The watcher signals once each time its tasks end: after task.done, and again when the
        // added but unstarted next is cancelled. The watcher never starts next.
        task.done();
        assertTrue(watcher.isFinished());
        Task next = new Task();
        watcher.add(next);
        next.cancel();
        assertEquals(List.of("idle", "idle"), log);
        assertFalse(next.isStarted());
    }

    @Test
    public void threadSwitchAndWorkerTasksFinishOnTheMainLooper() throws InterruptedException {
        Task target = new Task();
        ThreadSwitchTask switchTask = new ThreadSwitchTask(Threads.getMainThread(), () -> target);
        switchTask.start();
        // The supplier's target is in place only after the looper is idled.
        idle();
        assertSame(target, switchTask.getTargetTask());
        target.errorFinish(new RsError("error", "lost"));
        // The target's error reaches the switch task only after another looper pass.
        assertFalse(switchTask.isFinished());
        idle();
        assertEquals("lost", switchTask.getError().getMessage());

        WorkerTask worker = new WorkerTask() {
            @Override
            public void doRun() {
                ThreadCheck.assertBackgroundThread();
                log.add("run");
            }

            @Override
            protected void doFinish(TaskEvent event) {
                ThreadCheck.assertMainThread();
                log.add("finish");
            }
        };
        worker.start();
        // Polls at most 200 times, sleeping 5 ms and idling the looper each pass, because doRun
        // runs on a background thread and doFinish must run on the main thread.
        for (int i = 0; i < 200 && !worker.isFinished(); i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(worker.isSuccess());
        assertEquals(List.of("run", "finish"), log);
    }
}
