package rs.lib.mp.task;

import rs.lib.mp.event.Event;

/** What a task's start and finish signals dispatch. */
public class TaskEvent extends Event {
    public static final String START = "start";
    public static final String FINISH = "finish";

    private final Task task;

    public TaskEvent(String type, Task task) {
        super(type);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
