package showcase.viewitem;

import kotlin.c0.c.l_2;
import kotlin.c0.d.r;
import kotlin.w;

import rs.lib.mp.task.Task;

/**
 * One-shot task listener that hands control back to handleUpdateTaskFinished. The finished task
 * itself is never inspected.
 */
final class CacheReadyListener extends r implements l_2 {
    final ShowcaseViewItemRepository repository;

    CacheReadyListener(ShowcaseViewItemRepository repository) {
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
