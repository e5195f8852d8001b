/*
 * Moves each file of the legacy landscape folder into the author landscapes folder by renaming it.
 * For each moved file it records its old file URI mapped to its new one; callers read these
 * through getResults after the task has run.
 */
package app.landscape.organizer.core.migration;

import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.landscape.storage.StorageMigration;
import lib.core.LibContext;
import rs.lib.mp.task.WorkerTask;
import showcase.viewitem.AuthorLandscapeRepository;

/** Moves the older version's landscapes into the user's landscapes; the result tells each new id. */
public final class LandscapeMigrationTask extends WorkerTask {
    private final Map<String, MigrationResult> results = new HashMap<>();

    @Override
    public void doRun() {
        File from = StorageMigration.getLegacyFolder(LibContext.getInstance().getContext());
        File to = AuthorLandscapeRepository.companion.getFolder();
        to.mkdirs();
        // listFiles gives null when the legacy folder is missing or unreadable, which is treated
        // as having no files.
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File target = new File(to, file.getName());
            // A file whose rename fails stays where it was and gets no entry in the results.
            if (file.renameTo(target)) {
                results.put(Uri.fromFile(file).toString(), new MigrationResult(Uri.fromFile(target).toString()));
            }
        }
    }

    public Map<String, MigrationResult> getResults() {
        return results;
    }

    /** Where a landscape went. */
    public static final class MigrationResult {
        public final String landscapeId;

        MigrationResult(String landscapeId) {
            this.landscapeId = landscapeId;
        }
    }
}
