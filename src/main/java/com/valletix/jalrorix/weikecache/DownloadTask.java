/*
 * Downloads one DownloadInfo's URL to its filePath in the background and resumes from a partial
 * ".tmp" file when one exists. The DownloadInfo object is shared with CacheManager and changed in
 * place: this task writes its state, sizes, progress, speed and error fields, and each notable
 * change is sent as a local broadcast carrying the info. On success the temp file replaces the
 * target file, the entry leaves CacheManager's list and an EventBus message reports the item as
 * finished. On failure or cancellation the callbacks leave the entry in place and clear its task
 * reference so it can be restarted.
 */
package com.valletix.jalrorix.weikecache;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.valletix.jalrorix.model.DownloadInfo;
import com.valletix.jalrorix.model.CacheItem;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.commonlib.event.MessageEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private DownloadInfo info;

    DownloadTask(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the background work, so receivers see the waiting state
        // first.
        info.state = DownloadInfo.STATE_WAIT;
        Intent intent = new Intent("com.valletix.jalrorix.action_cache_download");
        intent.putExtra("downloadInfo", info);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        info.state = DownloadInfo.STATE_DOWNLOAD;
        File localfile = new File(info.filePath);
        // Parent directories are created so the RandomAccessFile below can open the temp file.
        if (!localfile.getParentFile().exists()) {
            localfile.getParentFile().mkdirs();
        }
        File tmpfile = new File(localfile.getAbsolutePath() + ".tmp");
        OkHttpClient client = ServerConfig.ApiClient.getOkHttpClient();
        Response response = null;
        RandomAccessFile out = null;
        try {
            // The bytes already in the temp file set the resume offset sent in the Range header; a
            // 4000-byte temp file requests bytes=4000-.
            long current = tmpfile.exists() ? tmpfile.length() : 0;
            Request.Builder requestBuilder = new Request.Builder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(AppUtils.formatUrl(info.url))
                    .header("RANGE", "bytes=" + current + "-")
                    .addHeader("Accept-Encoding", "deflate")
                    .addHeader("Accept", "*/*");
            response = client.newCall(requestBuilder.build()).execute();
            if (response.isSuccessful()) {
                // Any success code other than 206 means the server sent the whole body, so writing
                // restarts at offset 0.
                if (response.code() != 206) {
                    current = 0;
                }
                byte[] buffer = new byte[10240];
                long length = response.body().contentLength();
                // The total adds the resume offset to the body length: with 4000 bytes kept and a
                // 206 body of 6000, total is 10000. An unknown length gives -1, and progress then
                // stays 0.
                info.total = length < 0 ? -1 : length + current;
                InputStream inputStream = response.body().byteStream();
                out = new RandomAccessFile(tmpfile, "rw");
                out.seek(current);
                info.startTime = System.currentTimeMillis();
                long downloadSize = 0;
                while (!isCancelled()) {
                    int read = inputStream.read(buffer);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                        downloadSize += read;
                        info.current = current + downloadSize;
                        // The percentage of the total: current 2500 of 10000 gives 25. A broadcast
                        // is sent only when this whole percentage changes.
                        int progress = info.total > 0 ? (int) (info.current * 100 / info.total) : 0;
                        if (info.progress != progress) {
                            info.progress = progress;

                            float totalTime = System.currentTimeMillis() - info.startTime;
                            if (totalTime > 500) {  //开始下载超过500毫秒后才计算速度并通知
                                // Speed is the bytes received in this session per second; 51200
                                // bytes after 800 ms gives 64000.
                                info.speed = downloadSize / totalTime * 1000;
                                Intent intent = new Intent("com.valletix.jalrorix.action_cache_download");
                                intent.putExtra("downloadInfo", info);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    } else {
                        // A read of zero or less ends the loop, and cancellation ends it between
                        // reads.
                        break;
                    }
                }
                // The millisecond count is converted to fractional seconds.
                float totalTime = (System.currentTimeMillis() - info.startTime) / 1000f;
                if (totalTime > 0) {
                    info.speed = downloadSize / totalTime;
                }
                out.close();
                // The old target is removed so renameTo can move the temp file into its place; a
                // cancelled run keeps the temp file for a later resume.
                deleteFile(localfile);
                if (!isCancelled()) {
                    tmpfile.renameTo(localfile);
                }
                inputStream.close();
                if (response.body() != null) {
                    response.body().close();
                }
                // true is returned even after cancellation, but AsyncTask then calls onCancelled
                // instead of onPostExecute.
                return true;
            } else {
                Logger2.error("download: " + response.code());
                info.state = DownloadInfo.STATE_ERROR;
                info.errorCode = response.code();
                info.errorMsg = response.message();
                if (response.body() != null) {
                    response.body().close();
                }
            }
        } catch (Exception e) {
            // Only the finished file is removed; the temp file stays, so the next attempt resumes
            // from its length.
            deleteFile(localfile);
            e.printStackTrace();
            Logger2.log("download", "下载出错：" + e.getMessage());
            info.state = DownloadInfo.STATE_ERROR;
            info.errorCode = -1;
            info.errorMsg = e.getMessage();
        } finally {
            // Closing again is harmless when the success path has already closed the file.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        return false;
    }

    private void deleteFile(File localfile) {
        if (localfile.exists()) {
            localfile.delete();
        }
    }

    /**
     * Same as cancel(true), which interrupts the worker thread if the download is running.
     */
    public void delete() {
        cancel(true);
    }

    @Override
    protected void onCancelled(Boolean bool) {
        // Runs on the main thread after cancellation; clearing task lets
        // CacheManager.startDownload attach a new task to the same entry.
        info.state = DownloadInfo.STATE_NONE;
        info.task = null;
        Intent intent = new Intent("com.valletix.jalrorix.action_cache_download");
        intent.putExtra("downloadInfo", info);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        // The download key is used as the item id to find the CacheItem, and status "2" matches
        // the finished code of CacheManager.getCacheState.
        if (bool.booleanValue()) {
            info.state = DownloadInfo.STATE_SUCCESS;
            Logger2.log("download", "视频下载完成");
            CacheManager.getInstance().removeDownloadInfo(info);
            CacheItem cacheItem = CacheManager.getInstance().getCacheEntity(context, info.key);
            if (cacheItem != null) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("command", "message");
                dataMap.put("message", "download_srcnotification");
                dataMap.put("itemid", cacheItem.itemid);
                dataMap.put("parentid", cacheItem.parentid);
                dataMap.put("status", "2");
                EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(dataMap), "download_srcnotification"));
            }
        } else {
            // For failures, doInBackground has already filled errorCode and errorMsg.
            info.state = DownloadInfo.STATE_ERROR;
        }
        info.task = null;
        Intent intent = new Intent("com.valletix.jalrorix.action_cache_download");
        intent.putExtra("downloadInfo", info);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
