package rs.lib.mp.task;

/** A {@link WorkerTask} whose doRun fills a result that doFinish and listeners read. */
public abstract class ResultTask<T> extends WorkerTask {
    public abstract T getResult();
}
