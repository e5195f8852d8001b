/*
 * Loads the options synchronously inside doStart, so the task finishes there and then. It calls
 * done on success, or errorFinish with an "options" RsError carrying the exception's text. The
 * static getters return the same store and its file.
 */
package yo.host.model.options;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

import rs.lib.mp.RsError;
import rs.lib.mp.task.Task;
import yo.lib.model.repository.Options;

/** Reads the options file; a file that can't be read fails the task. */
public class OptionsLoadTask extends Task {
    public static Options getOptionsStore() {
        return Options.getRead();
    }

    public static File getOptionsStorage() {
        return Options.getRead().file;
    }

    @Override
    protected void doStart() {
        try {
            Options.getRead().load();
            done();
        } catch (IOException | JSONException e) {
            errorFinish(new RsError("options", e.toString()));
        }
    }
}
