/*
 * Makes its file task in doInit, then in doStart either lets that task finish at once or downloads
 * the URL over HTTP on a new thread. The result is posted back to the thread that called doStart,
 * where the file and the outcome go to the file task. doInit must run first, because doStart uses
 * fileTask.
 */
package app.core.net;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.jvm.functions.Function0;
import rs.lib.mp.Threads;
import rs.lib.mp.task.CompositeTask;

/**
 * Downloads url into dir (under the url's last path segment) on a worker thread, unless the file
 * task that the factory makes reports its files ready; then hands the file to that task, whose
 * finish finishes this one.
 */
public class DownloadClientTask extends CompositeTask {
    public File externalDir;
    public boolean retry;
    private final String url;
    private final File dir;
    private final Function0<? extends FileDownloadTask> factory;
    private FileDownloadTask fileTask;

    public DownloadClientTask(String url, File dir, Function0<? extends FileDownloadTask> factory) {
        this.url = url;
        this.dir = dir;
        this.factory = factory;
    }

    @Override
    protected void doInit() {
        fileTask = factory.invoke();
        // The folders are set before add, so the file task has them before anything runs it.
        fileTask.dir = dir;
        fileTask.externalDir = externalDir;
        add(fileTask);
    }

    @Override
    protected void doStart() {
        super.doStart();
        // The composite start may already have ended the task; then nothing is downloaded.
        if (isFinished()) {
            return;
        }
        if (fileTask.areFilesReady()) {
            fileTask.done();
            return;
        }
        // The handler of the starting thread is taken here because the worker thread must not
        // touch the file task directly.
        Handler home = Threads.currentThreadHandler();
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        new Thread(() -> {
            boolean ok = download(file);
            home.post(() -> {
                // The file task may have finished or been cancelled during the download; then the
                // result is dropped.
                if (!fileTask.isFinished()) {
                    fileTask.downloadedFile = file;
                    fileTask.onDownloadDone(ok);
                }
            });
        }, "download").start();
    }

    private boolean download(File file) {
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 counts as failure, with nothing written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // An I/O failure removes whatever part of the file was written.
            file.delete();
            return false;
        }
    }
}
