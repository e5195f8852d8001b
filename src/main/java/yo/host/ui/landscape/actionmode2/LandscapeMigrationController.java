/*
 * Runs one LandscapeMigrationTask at a time and mirrors it in a progress LiveData. startMigration
 * sets LOADING and starts the task. The task's finish listener then sets READY, stores the task's
 * results, clears the task reference and dispatches migrationDoneSignal. setProgressViewState must
 * be called before startMigration. cancel detaches the finish listeners, so a cancelled task no
 * longer updates state or fires the signal.
 */
package yo.host.ui.landscape.actionmode2;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

import app.core.state.LandscapeProperty;
import app.landscape.organizer.core.migration.LandscapeMigrationTask;

import rs.lib.mp.Logger;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadCheck;

/**
 * Runs the landscape migration task and reports its progress state.
 */
public final class LandscapeMigrationController {
    private static final String TAG = "LandscapeMigrationController";
    public final Signal<Object> migrationDoneSignal = new Signal<>();
    private Map<String, LandscapeMigrationTask.MigrationResult> migratedLandscapes = new HashMap<>();
    private MutableLiveData<LandscapeProperty> progressViewState;
    private LandscapeMigrationTask migrationTask;


    /**
     * Only detaches listeners and drops the reference; nothing here stops the task. Dropping the
     * reference also lets startMigration run again.
     */
    public final void cancel() {
        if (this.migrationTask != null) {
            LandscapeMigrationTask task = this.migrationTask;
            if (task != null) {
                Signal<Event> onFinishSignal = task.onFinishSignal;
                if (onFinishSignal != null) {
                    onFinishSignal.removeAll();
                }
            }
            this.migrationTask = null;
        }
    }

    /**
     * Returns the stored map itself. It starts empty and is replaced, not merged, on each finish.
     */
    public final Map<String, LandscapeMigrationTask.MigrationResult> getMigratedLandscapes() {
        return this.migratedLandscapes;
    }

    public final void startMigration() {

        Logger.log(TAG, "migrateToStorage");
        // Starting while a task is still held throws.
        if (!(this.migrationTask == null)) {
            throw new IllegalStateException("myTask is NOT null".toString());
        }

        // Runs before setValue, which LiveData allows only on the main thread.
        ThreadCheck.check();

        MutableLiveData<LandscapeProperty> progressViewState = this.progressViewState;
        progressViewState.setValue(LandscapeProperty.LOADING);

        LandscapeMigrationTask task = new LandscapeMigrationTask();
        task.onFinishSignal.add(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {

                MutableLiveData<LandscapeProperty> progressViewState = LandscapeMigrationController.this.progressViewState;

                progressViewState.setValue(LandscapeProperty.READY);

                setMigratedLandscapes(task.getResults());

                // Cleared before dispatch, so a done listener may start a new migration.
                LandscapeMigrationController.this.migrationTask = null;
                LandscapeMigrationController.this.migrationDoneSignal.dispatch(null);
            }


        });
        this.migrationTask = task;
        task.start();
    }

    public final void setMigratedLandscapes(Map<String, LandscapeMigrationTask.MigrationResult> value) {
        this.migratedLandscapes = value;
    }

    public final void setProgressViewState(MutableLiveData<LandscapeProperty> viewState) {
        this.progressViewState = viewState;
    }
}
