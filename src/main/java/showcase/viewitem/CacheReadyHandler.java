package showcase.viewitem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import yo.lib.model.landscape.LandscapeShowcaseRepository;

/**
 * Runs once the rows were built from the stored showcase: asks the server for a fresh showcase and
 * has the rows built again when it arrives.
 */
final class CacheReadyHandler extends Lambda implements Function1 {
    final LandscapeShowcaseRepository repository;
    final ShowcaseViewItemRepository viewItemRepository;

    CacheReadyHandler(LandscapeShowcaseRepository repository, ShowcaseViewItemRepository viewItemRepository) {
        super(1);
        this.repository = repository;
        this.viewItemRepository = viewItemRepository;
    }

    @Override
    public Object invoke(Object p1) {
        repository.requestLoadShowcaseTask();
        repository.onShowcaseLoadFinished.once(new CacheReadyListener(viewItemRepository));
        return Unit.INSTANCE;
    }
}
