/*
 * Callback run once after the showcase database read finishes, continuing the loadMore chain of
 * ShowcaseViewItemRepository. If the read left a loaded showcase model, it builds rows from that
 * model through the repository's prepare task. If not, it requests a showcase load and waits for
 * that load's end with a LoadWaitListener.
 */
package showcase.viewitem;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import rs.lib.mp.Logger;
import rs.lib.mp.task.Task;

import yo.lib.model.landscape.LandscapeShowcaseRepository;

final class LoadMoreListener extends Lambda implements Function1 {
    final LandscapeShowcaseRepository repository;
    final ShowcaseViewItemRepository viewItemRepository;

    LoadMoreListener(LandscapeShowcaseRepository repository, ShowcaseViewItemRepository viewItemRepository) {
        super(1);
        this.repository = repository;
        this.viewItemRepository = viewItemRepository;
    }

    @Override
    public Object invoke(Object p1) {
        invoke((Task) p1);
        return Unit.INSTANCE;
    }

    public final void invoke(Task it) {
        // The Task argument is ignored; the branch depends only on the model's loaded flag at the
        // moment the callback runs.
        if (repository.getShowcaseModel().isLoaded()) {
            Logger.info("ShowcaseViewItemRepository", "loadMore: preparing result from cache");
            Task resultTask = ShowcaseViewItemRepository.accessCreatePrepareResultsTask(viewItemRepository);
            // The handler is attached once and before start, so it is registered when the task
            // finishes.
            resultTask.onFinishSignal.once(new CacheReadyHandler(repository, viewItemRepository));
            resultTask.start();
        } else {
            Logger.info("ShowcaseViewItemRepository", "loadMore: waiting for update task to finish");
            repository.requestLoadShowcaseTask();
            repository.onShowcaseLoadFinished.once(new LoadWaitListener(viewItemRepository));
        }
    }
}
