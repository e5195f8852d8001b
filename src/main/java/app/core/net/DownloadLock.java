package app.core.net;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.task.Task;

/** Lets one download run at a time: a download registers, and the next one waits for the pending one. */
public final class DownloadLock {
    private static final List<Task> tasks = new ArrayList<>();

    private DownloadLock() {
    }

    public static synchronized void register(Task task) {
        tasks.add(task);
    }

    /** A registered task that has not finished, or null; finished ones are forgotten. */
    public static synchronized Task findPendingTask() {
        tasks.removeIf(Task::isFinished);
        return tasks.isEmpty() ? null : tasks.get(0);
    }
}
