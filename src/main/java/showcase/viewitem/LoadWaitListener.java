/*
 * Callback that waits for the showcase load requested by LoadMoreListener and then calls
 * handleUpdateTaskFinished, ignoring the Task it is passed. That method rebuilds the rows or
 * publishes an error.
 */
package showcase.viewitem;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import rs.lib.mp.task.Task;

final class LoadWaitListener extends Lambda implements Function1 {
    final ShowcaseViewItemRepository repository;

    LoadWaitListener(ShowcaseViewItemRepository repository) {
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
