/*
 * Keeps the in-memory showcase model in step with the server and with showcase.json.
 * readShowcaseDatabase and requestLoadShowcaseTask each run a JsonTask whose run only fetches
 * text, and its doFinish passes that text to apply. apply rebuilds the group list but carries over
 * the local part of each group whose id was already known. After a server load, and on
 * writeGroupAsync, toJson serialises the model and a separate worker task writes it to the file.
 */
package yo.lib.model.landscape;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.core.LibContext;
import okhttp3.Request;
import okhttp3.Response;
import rs.lib.mp.event.Signal;
import rs.lib.mp.net.Network;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.task.WorkerTask;
import yo.lib.model.landscape.api.showcase.model.GroupModel;
import yo.lib.model.landscape.api.showcase.model.LocalGroupModel;
import yo.lib.model.landscape.api.showcase.model.ServerGroupModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;

/**
 * The landscape showcase: groups of landscapes from the showcase server (GET /showcase/), with what
 * the app keeps of each group. Both live in the database file showcase.json; a group that a later
 * load brings for the first time is new. Its signals pass the task that finished.
 */
public class LandscapeShowcaseRepository {
    public final Signal<Task> onShowcaseLoadFinished = new Signal<>();
    public final Signal<Task> onReadShowcaseFinished = new Signal<>();
    private final ShowcaseModel model = new ShowcaseModel();
    /**
     * Non-null only from requestLoadShowcaseTask until that task's doFinish, which is what
     * isShowcaseLoading reports.
     */
    private Task loadTask;

    public ShowcaseModel getShowcaseModel() {
        return model;
    }

    public boolean isShowcaseLoading() {
        return loadTask != null;
    }

    public static File getDatabaseFile() {
        return new File(LibContext.getInstance().getContext().getFilesDir(), "showcase.json");
    }

    /** Reads the stored showcase; a stored one is loaded. */
    public void readShowcaseDatabase() {
        // Unlike a server load, reading the file applies the text but never writes it back.
        new JsonTask() {
            @Override
            public void doRun() {
                File file = getDatabaseFile();
                if (file.exists()) {
                    json = read(file);
                }
            }

            @Override
            protected void doFinish(TaskEvent event) {
                if (json != null) {
                    apply(json);
                }
                onReadShowcaseFinished.dispatch(this);
            }
        }.start();
    }

    /** Loads the showcase from the server once at a time, and stores it. */
    public void requestLoadShowcaseTask() {
        // A request made while a load is running is dropped, so the caller only learns the result
        // through onShowcaseLoadFinished.
        if (loadTask != null) {
            return;
        }
        loadTask = new JsonTask() {
            @Override
            public void doRun() {
                Request request = new Request.Builder().url(ServerSettings.baseUrl + "/showcase/").build();
                try (Response response = Network.client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        // A failed status throws before json is assigned, so doFinish neither
                        // applies nor writes.
                        throw new IllegalStateException("showcase: " + response.code());
                    }
                    json = response.body().string();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            protected void doFinish(TaskEvent event) {
                // Cleared before dispatching, so a listener can request a new load and
                // isShowcaseLoading already reads false.
                loadTask = null;
                if (json != null) {
                    apply(json);
                    // Written after apply, so the file holds the merged model with the
                    // carried-over local flags rather than the raw server text.
                    write();
                }
                onShowcaseLoadFinished.dispatch(this);
            }
        };
        loadTask.start();
    }

    /** Stores the showcase with the group's flags. */
    public void writeGroupAsync(GroupModel group) {
        // Writes the whole showcase, so this group's local flags are stored along with those of
        // every other group.
        write();
    }

    private void write() {
        // The text is built on the calling thread before the task starts, so the worker only sees
        // a finished string and never reads the model.
        String text = toJson().toString();
        new WorkerTask() {
            @Override
            public void doRun() {
                try {
                    Files.write(getDatabaseFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }.start();
    }

    private void apply(String text) {
        Map<Integer, LocalGroupModel> known = new HashMap<>();
        for (GroupModel group : model.getGroups()) {
            known.put(group.getGroupId(), group.getLocalModel());
        }
        // True only when the model has never been filled. Example: the first file read or server
        // load after install, where groups without a stored isNew are not marked new.
        boolean firstLoad = known.isEmpty() && !model.loaded;
        try {
            JSONArray groups = new JSONObject(text).getJSONArray("groups");
            // Known local models were copied into the map above, so clearing the list here does
            // not lose them.
            model.getGroups().clear();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                int id = g.getInt("id");
                LocalGroupModel local = known.get(id);
                if (local == null) {
                    // Groups seen for the first time take the stored timestamp, or the current
                    // time when the JSON has none, as from the server.
                    local = new LocalGroupModel(g.optLong("timestamp", System.currentTimeMillis()));
                    // On later loads a group the app did not know defaults to new. Example: known
                    // ids {1, 2} and a response with group 3 gives group 3 isNew true.
                    local.isNew = g.optBoolean("isNew", !firstLoad);
                    local.isNotified = g.optBoolean("isNotified");
                }
                ServerGroupModel server = new ServerGroupModel(g.getString("name"), g.optBoolean("premium"));
                JSONArray landscapes = g.getJSONArray("landscapes");
                for (int j = 0; j < landscapes.length(); j++) {
                    JSONObject l = landscapes.getJSONObject(j);
                    Set<String> views = new HashSet<>();
                    JSONArray v = l.optJSONArray("views");
                    for (int k = 0; v != null && k < v.length(); k++) {
                        views.add(v.getString(k));
                    }
                    // An absent key gives null rather than false. toJson writes the key only when
                    // the value is non-null, so the absence survives a store and re-read.
                    Boolean premium = l.has("premium") ? l.getBoolean("premium") : null;
                    server.landscapes.add(new ShowcaseLandscapeModel(l.getString("id"), l.optString("name"), premium, l.optInt("downloads"), views));
                }
                model.getGroups().add(new GroupModel(id, server, local));
            }
            model.loaded = true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject toJson() {
        try {
            JSONArray groups = new JSONArray();
            for (GroupModel group : model.getGroups()) {
                JSONArray landscapes = new JSONArray();
                for (ShowcaseLandscapeModel l : group.getServerModel().landscapes) {
                    JSONObject o = new JSONObject().put("id", l.id).put("name", l.getName()).put("downloads", l.getDownloads());
                    if (l.isPremium() != null) {
                        o.put("premium", l.isPremium());
                    }
                    // Only the night view is kept in the file, so any other view id from the
                    // server is lost until the next server load.
                    landscapes.put(o.put("views", new JSONArray(l.hasView("night") ? List.of("night") : List.of())));
                }
                LocalGroupModel local = group.getLocalModel();
                groups.put(new JSONObject().put("id", group.getGroupId()).put("name", group.getServerModel().name)
                        .put("premium", group.getServerModel().isPremium()).put("landscapes", landscapes)
                        .put("timestamp", local.getTimestamp()).put("isNew", local.isNew).put("isNotified", local.isNotified));
            }
            // The same {"groups": [...]} shape that apply parses, so the stored file can be fed
            // back through readShowcaseDatabase.
            return new JSONObject().put("groups", groups);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A task that gets the showcase's text. */
    private abstract static class JsonTask extends WorkerTask {
        /**
         * Set by doRun and read in doFinish; it stays null when there was no file or the fetch
         * failed.
         */
        String json;
    }
}
