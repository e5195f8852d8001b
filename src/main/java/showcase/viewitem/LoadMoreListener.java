package showcase.viewitem;

import kotlin.c0.c.l_2;
import kotlin.c0.d.r;
import kotlin.w;

import rs.lib.mp.MpLog;
import rs.lib.mp.task.Task;

import yo.lib.model.landscape.LandscapeShowcaseRepository;

/**
 * Runs once after the showcase database read. A loaded model is turned into rows right away.
 * Otherwise a showcase load is requested and the rows wait for it.
 */
final class LoadMoreListener extends r implements l_2 {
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
        return w.a;
    }

    public final void invoke(Task it) {
        if (repository.getShowcaseModel().isLoaded()) {
            MpLog.info("ShowcaseViewItemRepository", "loadMore: preparing result from cache");
            Task resultTask = ShowcaseViewItemRepository.accessCreatePrepareResultsTask(viewItemRepository);
            resultTask.onFinishSignal.once(new CacheReadyHandler(repository, viewItemRepository));
            resultTask.start();
        } else {
            MpLog.info("ShowcaseViewItemRepository", "loadMore: waiting for update task to finish");
            // If this load also leaves the model unloaded, handleUpdateTaskFinished publishes
            // error(null).
            repository.requestLoadShowcaseTask();
            repository.onShowcaseLoadFinished.once(new LoadWaitListener(viewItemRepository));
        }
    }
}
