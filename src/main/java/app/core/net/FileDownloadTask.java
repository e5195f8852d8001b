package app.core.net;

import java.io.File;

import rs.lib.mp.RsError;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.Task;

/**
 * The file side of a {@link DownloadClientTask}: says whether its files are already in its dir
 * (then nothing is downloaded) and makes them from the downloaded file, then finishes.
 */
public abstract class FileDownloadTask extends Task {
    File dir;
    File externalDir;
    File downloadedFile;

    public File getDir() {
        return dir;
    }

    public File getExternalDir() {
        return externalDir;
    }

    public File getDownloadedFile() {
        return downloadedFile;
    }

    protected abstract boolean areFilesReady();

    /** Makes the files from the downloaded file, then finishes. */
    protected abstract void onDownloadFinished();

    protected void onDownloadDone(boolean isSuccess) {
        finishDownload(isSuccess);
    }

    protected void finishDownload(boolean isSuccess) {
        if (isSuccess) {
            onDownloadFinished();
        } else {
            errorFinish(new RsError("error", Translator.translate("Download error")));
        }
    }
}
