package yo.host.model;

import rs.lib.mp.task.Task;
import yo.host.AppHost;
import yo.lib.model.repository.Options;

/** Loads the options, then creates the host model and hands it to the host. */
public class HostLoadTask extends Task {
    @Override
    protected void doStart() {
        Task optionsTask = Options.getRead().loadTask;
        optionsTask.onFinishSignal.once(event -> {
            if (optionsTask.getError() != null) {
                errorFinish(optionsTask.getError());
                return;
            }
            AppHost.getInstance().setModel(new HostModel());
            done();
        });
        optionsTask.start();
    }
}
