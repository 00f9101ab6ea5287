/*
 * Runs one resumable HTTP download as an AsyncTask. It fills a .tmp file beside the target path
 * using a Range request, renames the file to the target, then unzips it into the target's folder.
 * Each state change and throttled progress updates are broadcast as an intent that carries the
 * shared DownloadInfo. The state goes 1 at start, 2 while running and 3 after the rename, then 4
 * or 5 when the task finishes, or 0 if it was cancelled. A Last-Modified value stored per content
 * id decides whether a partial file may be resumed.
 */
package jalrorix.booksdk.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<Void, Object, Boolean> {

    Context context;
    File targetFile;
    boolean deleted;
    File tempFile;
    DownloadInfo downloadInfo;

    public DownloadTask(Context context, DownloadInfo downloadInfo) {
        this.context = context;
        this.downloadInfo = downloadInfo;
    }

    /**
     * Runs on the main thread before the background work, so listeners hear of the task before any
     * bytes arrive.
     */
    @Override
    protected void onPreExecute() {
        downloadInfo.state = 1;
        Intent intent = new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
        intent.putExtra("downloadInfo", downloadInfo);
        AppUtils.sendBroadcast(context, intent);
    }

    /**
     * Returns true only after the file has been fully written, renamed and unzipped. HTTP errors,
     * unzip failures and exceptions return false with errorCode and errorMsg set; a cancel returns
     * false without them.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        downloadInfo.state = 2;

        targetFile = new File(downloadInfo.path);
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        tempFile = new File(targetFile.getAbsolutePath() + ".tmp");

        String url = downloadInfo.url;
        // The value saved by the previous attempt is read here, before this response overwrites
        // it.
        String lastModified = PrefUtils.getLastModified(context, downloadInfo.id);

        long downloaded = 0;
        RandomAccessFile randomAccessFile = null;
        Response response = null;
        OkHttpClient httpClient = ServerConfig.ApiClient.getOkHttpClient();
        try {
            // resume from the end of a partially downloaded temp file
            if (tempFile.exists()) {
                downloaded = tempFile.length();
            }
            Logger2.info("download: " + url);
            Request request = new Request.Builder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(AppUtils.formatUrl(url))
                    .header("RANGE", "bytes=" + downloaded + "-")
                    .addHeader("Accept-Encoding", "deflate")
                    .addHeader("Accept", "*/*")
                    .build();
            response = httpClient.newCall(request).execute();
            String last_modified = response.header("Last-Modified");
            PrefUtils.setLastModified(context, downloadInfo.id, last_modified);
            // the remote file changed since the partial download started, so fetch it from the beginning
            if (tempFile.exists() && lastModified != null && last_modified != null && !lastModified.equals(last_modified)) {
                Logger2.info("文件有修改，进行完整下载: " + url);
                response.close();
                tempFile.delete();
                downloaded = 0;
                request = new Request.Builder()
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .url(AppUtils.formatUrl(url))
                        .header("RANGE", "bytes=" + downloaded + "-")
                        .addHeader("Accept-Encoding", "deflate")
                        .addHeader("Accept", "*/*")
                        .build();
                response = httpClient.newCall(request).execute();
            }
            if (response.isSuccessful()) {
                // A 200 response carries the whole file, so the partial file is discarded.
                if (downloaded > 0 && response.code() != 206) {
                    tempFile.delete();
                    downloaded = 0;
                }
                byte[] b = new byte[1024 * 10];
                long contentLength = response.body().contentLength();
                // A range reply's length counts only the remaining bytes, so the bytes already on
                // disk are added back: 4096 on disk plus 6000 returned gives 10096. An unknown
                // length (-1) keeps totalSize at -1.
                downloadInfo.totalSize = contentLength >= 0 ? contentLength + downloaded : -1;
                InputStream is = response.body().byteStream();
                randomAccessFile = new RandomAccessFile(tempFile, "rw");
                randomAccessFile.seek(downloaded);
                downloadInfo.startTime = System.currentTimeMillis();
                int len;
                long total = 0;
                long lastUpdate = 0;
                // isCancelled() is checked before each 10 KB read, so a pause stops between chunks
                // and keeps what was written.
                while (!isCancelled()) {
                    len = is.read(b);
                    if (len == -1) {
                        break;
                    }
                    randomAccessFile.write(b, 0, len);
                    total += len;
                    downloadInfo.downloadedSize = downloaded + total;
                    if (downloadInfo.totalSize > 0) {
                        // Percentage of the whole file: 5120 of 10240 bytes gives 50. It is
                        // skipped while the size is unknown.
                        downloadInfo.progress = (int) (downloadInfo.downloadedSize * 100 / downloadInfo.totalSize);
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate > 500 || downloadInfo.progress == 100) {
                        long duration = now - downloadInfo.startTime;
                        float seconds = duration / 1000;
                        if (seconds > 0) {
                            // Speed uses only this session's bytes over whole elapsed seconds:
                            // 2500 ms counts as 2. Under one second, the previous speed is kept.
                            downloadInfo.speed = total / seconds;
                        }
                        Intent intent = new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
                        intent.putExtra("downloadInfo", downloadInfo);
                        AppUtils.sendBroadcast(context, intent);
                        lastUpdate = now;
                    }
                }

                // Without a content length, the size is the number of bytes written.
                if (downloadInfo.totalSize < 0) {
                    downloadInfo.totalSize = downloaded + total;
                }
                if (!tempFile.exists()) {
                    throw new IllegalStateException("文件不存在: " + tempFile);
                }
                // A cancelled run skips this check because its temp file is expected to be short.
                // A finished run must match exactly, or the catch below deletes the target and
                // returns false.
                if (!isCancelled() && tempFile.length() != downloadInfo.totalSize) {
                    throw new IllegalStateException("文件长度不匹配，文件: " + tempFile.length() + "，实际：" + downloadInfo.totalSize);
                }

                long duration = System.currentTimeMillis() - downloadInfo.startTime;
                float seconds = duration / 1000;
                if (seconds > 0) {
                    downloadInfo.speed = total / seconds;
                }

                // Any old target is removed before the rename. On cancel it is removed as well,
                // while the temp file stays for a later resume.
                deleteFile(targetFile);
                if (!isCancelled()) {
                    tempFile.renameTo(targetFile);
                }

                is.close();
                if (response.body() != null) response.body().close();
                // State 3 is broadcast before extraction, so listeners learn the transfer is
                // complete even if the unzip then fails.
                if (!isCancelled()) {
                    downloadInfo.state = 3;
                    Intent intent = new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
                    intent.putExtra("downloadInfo", downloadInfo);
                    AppUtils.sendBroadcast(context, intent);
                } else {
                    return false;
                }
                try {
                    // A failed extraction deletes the downloaded archive and reports error code
                    // 1204.
                    FileUtils.unzip(targetFile, targetFile.getParentFile(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    deleteFile(targetFile);
                    downloadInfo.errorCode = 1204;
                    downloadInfo.errorMsg = e.getMessage();
                    return false;
                }
            } else {
                // A non-success reply records the HTTP status and message as the error and leaves
                // the temp file in place.
                Logger2.error("error: " + response.code());
                downloadInfo.errorCode = response.code();
                downloadInfo.errorMsg = response.message();
                if (response.body() != null) response.body().close();
                return false;
            }
        } catch (Exception e) {
            // Only the target is deleted here, so the temp file survives for resuming, and the
            // error code is -1.
            deleteFile(targetFile);
            e.printStackTrace();
            downloadInfo.errorCode = -1;
            downloadInfo.errorMsg = e.getMessage();
            return false;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                    Logger2.error("close: " + randomAccessFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        return true;
    }

    private void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    public void delete() {
        deleted = true;
        cancel(true);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel. Resetting task to null lets
     * startDownload attach a new task for this entry.
     */
    @Override
    protected void onCancelled(Boolean result) {
        boolean deleted = this.deleted;
        downloadInfo.state = 0;
        downloadInfo.task = null;
        Intent intent = new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
        intent.putExtra("downloadInfo", downloadInfo);
        AppUtils.sendBroadcast(context, intent);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Success drops the entry from the manager. Failure keeps it, so a retry reuses the same
        // entry and temp file.
        if (aBoolean) {
            downloadInfo.state = 4;
            DownloadManager.getInstance().removeFromList(downloadInfo);
        } else {
            downloadInfo.state = 5;
        }
        downloadInfo.task = null;
        Intent intent = new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
        intent.putExtra("downloadInfo", downloadInfo);
        AppUtils.sendBroadcast(context, intent);
    }

}
