package yo.host;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Posted work: runs the block once the host's watched work has finished. */
public class WorkFinishedRunner implements Function0<Unit> {
    private final AppHost host;
    private final Function0<Unit> callback;

    public WorkFinishedRunner(AppHost host, Function0<Unit> callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        return host.callRunWhenWorkFinished(callback);
    }
}
