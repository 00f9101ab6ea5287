/*
 * Keeps one shared list of downloads keyed by content id and runs their tasks on a single
 * background thread, so transfers run one after another. startDownload reuses or creates an entry
 * and starts a task only when none is attached. Pause and delete cancel that task; the task clears
 * its own reference when it ends and, on success, asks the manager to drop its entry.
 */
package jalrorix.booksdk.downloader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static DownloadManager instance;
    private ExecutorService executor;
    private final List<DownloadInfo> downloads = new ArrayList<>();
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Linear scan that returns the first entry whose id matches, or null.
     */
    public DownloadInfo findDownload(String contentId) {
        for (DownloadInfo downloadInfo : downloads) {
            if (downloadInfo != null && contentId.equals(downloadInfo.id)) {
                return downloadInfo;
            }
        }
        return null;
    }

    /**
     * A repeat call for a known id keeps the first url, title and path. It starts a new task only
     * once the previous task has ended and set its reference to null.
     */
    public void startDownload(Context context, String url, String contentId, String title, String path) {
        DownloadInfo downloadInfo = findDownload(contentId);
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo(contentId, url);
            downloadInfo.path = path;
            downloadInfo.title = title;
            downloads.add(downloadInfo);
        }

        if (downloadInfo.task == null) {
            downloadInfo.task = new DownloadTask(context, downloadInfo);
            // The single-thread executor queues this task behind any download already running.
            downloadInfo.task.executeOnExecutor(executor);
        }
    }

    public void pauseDownload(String contentId) {
        DownloadInfo downloadInfo = findDownload(contentId);
        if (downloadInfo != null && downloadInfo.task != null) {
            // The entry stays in the list and the temp file is kept, so a later startDownload
            // continues from the temp file's length.
            downloadInfo.task.cancel(true);
        }
    }

    public void pauseAll() {
        for (DownloadInfo downloadInfo : downloads) {
            if (downloadInfo != null && downloadInfo.task != null) {
                downloadInfo.task.cancel(true);
            }
        }
    }

    /**
     * Once the entry is dropped, a later start for this id builds a fresh entry from its new
     * arguments.
     */
    public void deleteDownload(String contentId) {
        DownloadInfo downloadInfo = findDownload(contentId);
        if (downloadInfo != null) {
            if (downloadInfo.task != null) {
                downloadInfo.task.delete();
            }
            downloads.remove(downloadInfo);
        }
    }

    /**
     * Called by a task after a successful run, so findDownload no longer returns the finished
     * entry.
     */
    void removeFromList(DownloadInfo downloadInfo) {
        downloads.remove(downloadInfo);
    }
}
