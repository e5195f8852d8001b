/*
 * Callback that takes a finished Task, ignores it, and calls the repository's
 * handleUpdateTaskFinished. That method then rebuilds the category rows or publishes an error,
 * depending on whether the showcase model is loaded.
 */
package showcase.viewitem;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import rs.lib.mp.task.Task;

final class CacheReadyListener extends Lambda implements Function1 {
    final ShowcaseViewItemRepository repository;

    CacheReadyListener(ShowcaseViewItemRepository repository) {
        super(1);
        this.repository = repository;
    }

    @Override
    public Object invoke(Object p1) {
        invoke((Task) p1);
        return Unit.INSTANCE;
    }

    public final void invoke(Task it) {
        ShowcaseViewItemRepository.accessHandleUpdateTaskFinished(repository);
    }
}
