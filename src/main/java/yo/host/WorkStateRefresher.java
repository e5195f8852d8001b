/*
 * Wraps the host's work-state refresh as a Kotlin no-argument function, so it can be posted and
 * run later.
 */
package yo.host;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Posted work: refreshes the host's work state. */
public class WorkStateRefresher implements Function0<Unit> {
    private final AppHost host;

    public WorkStateRefresher(AppHost host) {
        this.host = host;
    }

    @Override
    public Unit invoke() {
        return host.callRefreshWorkState();
    }
}
