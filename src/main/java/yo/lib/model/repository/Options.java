package yo.lib.model.repository;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.RsError;
import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

/**
 * The app's options: one JSON object kept in a file. {@link #invalidate} marks them changed,
 * dispatches {@link #onChange} and launches a save task (announced on {@link #onSaveTaskLaunch})
 * that writes the file on the main thread's next turn; changes made meanwhile join that save.
 * Kotlin reads the instance as {@code Options.read}, Java through {@link #getRead()}.
 */
public class Options {
    public static Options read;
    public Task loadTask;
    public final Signal<Event> onChange = new Signal<>();
    public final Signal<Event> onSaveTaskLaunch = new Signal<>();
    public final File file;
    private JSONObject json = new JSONObject();
    private Task saveTask;

    private Options(File file) {
        this.file = file;
    }

    public static Options instantiate(String path) {
        read = new Options(new File(path));
        return read;
    }

    public static Options getRead() {
        return read;
    }

    public static Options getWrite() {
        return read;
    }

    public JSONObject getJson() {
        return json;
    }

    /** Reads the file; a missing file leaves the options empty. */
    public void load() throws IOException, JSONException {
        if (file.exists()) {
            json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    public void invalidate() {
        onChange.dispatch(new Event("change"));
        if (saveTask != null && !saveTask.isFinished()) {
            return;
        }
        saveTask = new Task() {
            @Override
            protected void doStart() {
                Threads.getMainThread().post(() -> {
                    try {
                        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
                        done();
                    } catch (IOException e) {
                        errorFinish(new RsError("save", e.toString()));
                    }
                    return Unit.INSTANCE;
                });
            }
        };
        onSaveTaskLaunch.dispatch(new TaskEvent(TaskEvent.START, saveTask));
        saveTask.start();
    }
}
