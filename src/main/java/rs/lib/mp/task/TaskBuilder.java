package rs.lib.mp.task;

/** Creates a task when it is needed, for example on another thread. */
public interface TaskBuilder {
    Task build();
}
