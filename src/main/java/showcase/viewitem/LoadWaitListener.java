package showcase.viewitem;

import kotlin.c0.c.l_2;
import kotlin.c0.d.r;
import kotlin.w;

import rs.lib.mp.task.Task;

/**
 * Fires after a showcase load. handleUpdateTaskFinished then publishes an error or rebuilds rows,
 * and the task argument is ignored.
 */
final class LoadWaitListener extends r implements l_2 {
    final ShowcaseViewItemRepository repository;

    LoadWaitListener(ShowcaseViewItemRepository repository) {
        super(1);
        this.repository = repository;
    }

    @Override
    public Object invoke(Object p1) {
        invoke((Task) p1);
        return w.a;
    }

    public final void invoke(Task it) {
        ShowcaseViewItemRepository.accessHandleUpdateTaskFinished(repository);
    }
}
