package lib.common.net;

import java.io.File;

import app.core.net.DownloadClientTask;
import app.core.net.FileDownloadTask;

/** Downloads the file of a url into a folder, unless it is there already; the result is the file. */
public class DownloadTask extends DownloadClientTask {
    private final File result;

    public DownloadTask(String url, File dir) {
        super(url, dir, () -> new FileDownloadTask() {
            @Override
            protected boolean areFilesReady() {
                return new File(dir, url.substring(url.lastIndexOf('/') + 1)).exists();
            }

            @Override
            protected void onDownloadFinished() {
                done();
            }
        });
        result = new File(dir, url.substring(url.lastIndexOf('/') + 1));
    }

    public File getResult() {
        return result;
    }
}
