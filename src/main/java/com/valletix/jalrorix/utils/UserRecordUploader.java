/*
 * Logs book clicks locally and uploads them in batches. recordClick appends each click to a record
 * file as a line of type, space and JSON, bumps a counter in preferences, and also posts the click
 * to the clicktime endpoint at once, broadcasting the reply through EventBus. Once the counter
 * passes its limit, uploadRecords turns the file into one JSON body and posts it. A reply with
 * errcode 0 makes it cut the uploaded bytes off the file and reset the counter. appendRecord and
 * removeUploadedRecords are static synchronized, so they share the class lock and a rewrite cannot
 * interleave with an append.
 */
package com.valletix.jalrorix.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valletix.jalrorix.api.ApiFactory;
import com.jalrorix.commonlib.event.NativeRefreshEvent;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.jalrorix.util.io.LineReader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class UserRecordUploader {


    // Gson writes and reads these under their field names
    public static class UploadRecords {
        /**
         * Click records come from lines of type 1 and report records from lines of type 2, as
         * sorted by readRecordsAsJson.
         */
        public List<ClickRecord> a;
        public List<ReportRecord> b;

        /**
         * Filled by recordClick: a is the device id, b the book id, and c the day time as a
         * string.
         */
        public static class ClickRecord {
            public String a;
            public String b;
            public String c;
        }

        /**
         * It has no fields, so each report record serializes as an empty object.
         */
        public static class ReportRecord {

        }
    }

    public static void recordClick(Context context, String bookId, int dayTime) {
        UploadRecords.ClickRecord record = new UploadRecords.ClickRecord();
        record.b = bookId;
        record.c = String.valueOf(dayTime);
        record.a = AppUtils.getDeviceId();
        // Gson's default output contains no line breaks, which keeps each record on a single line
        // of the file.
        String json = new Gson().toJson(record);
        // The record is appended before counting, so it is already in the file if this call starts
        // a batch upload.
        appendRecord(context, 1, json);
        countAndUpload(context);
        uploadClickTime(context, bookId, dayTime);
    }

    private static void uploadClickTime(Context context, String bookId, int dayTime) {
        JsonArray array = new JsonArray();
        JsonObject obj = new JsonObject();
        obj.addProperty("bookid", bookId);
        obj.addProperty("day_time", dayTime);
        array.add(obj);
        // Posts a one-element array of bookid and day_time; this request is made on every click,
        // independent of the batch counter.
        ApiFactory.createDefaultService(context).postJsonArray(com.valletix.jalrorix.utils.AppUtils.getHttpBaseUrl(context) + "/appnative/pme/clicktime", array)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonElement>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        Logger2.error("JsonElement: " + jsonElement);
                        // The reply is handled on the main thread and passed unchanged to EventBus
                        // subscribers.
                        EventBus.getDefault().post(new NativeRefreshEvent(jsonElement));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Content type of the batch upload body.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Creates an empty file when it is missing, including after removeUploadedRecords has deleted
     * it.
     */
    static File getRecordFile(Context context) throws IOException {
        File file = new File(FileUtils.getStorageDir(context), "user_records_file");
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Opens the file in append mode on each call and writes type, a space, the JSON and a newline
     * in UTF-8; an IOException is printed and that record is lost.
     */
    static synchronized void appendRecord(Context context, int type, String record) {
        BufferedWriter writer = null;
        try {
            File file = getRecordFile(context);
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8")));
            writer.write(String.valueOf(type) + " " + record + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void countAndUpload(Context context) {
        final String key = "user_records";
        // With a limit of 50, calls 1 to 50 only count, and the 51st and each later call start an
        // upload until a success stores 0 again. The incremented count is written even when an
        // upload starts.
        int count = PrefUtils.getInt(context, key, 0);
        count++;
        int limit = AppUtils.isDebugMode(context) ? 5 : 50;
        if (count > limit) {
            uploadRecords(context);
        }
        PrefUtils.putInt(context, key, count);
    }

    private static void uploadRecords(Context context) {
        // Without network nothing is sent and the counter stays above the limit, so the next click
        // tries again.
        if (!NetworkUtils.isNetworkAvailable(context)) return;
        try {
            final File file = getRecordFile(context);
            // The length is taken before the request, so on success only that many bytes are
            // removed and lines appended meanwhile stay for the next batch.
            final long uploadedLength = file.length();
            String json = readRecordsAsJson(context);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            Request request = new Request.Builder().url(com.valletix.jalrorix.utils.AppUtils.getHttpBaseUrl(context) + "/api/app/tape/statistical")
                    .post(body).build();
            // enqueue returns at once; the callbacks run later on OkHttp's threads.
            ApiClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.isSuccessful()) {
                        Gson gson = new Gson();
                        String body = response.body().string();
                        Logger2.info("UploadUtil", "response success: " + body);
                        BaseNetResult nr = AppUtils.parseJson(body, BaseNetResult.class);
                        // Only a parsed result with errcode 0 trims the file; any other reply
                        // leaves both the records and the counter as they are.
                        if (nr != null && nr.errcode == 0) {
                            boolean deleteSuccess = removeUploadedRecords(file, uploadedLength);
                            Logger2.debug("UploadUtil", "upload success, delete file: " + deleteSuccess);
                            // Same key as countAndUpload; storing 0 restarts the batch count.
                            final String key = "user_records";
                            PrefUtils.putInt(context, key, 0);
                        }
                    } else if (response != null) {
                        // The body of a failed response is closed without being read.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            // Read errors, such as a NumberFormatException from a malformed type prefix, are
            // printed and nothing is sent.
            e.printStackTrace();
        }
    }

    private static synchronized boolean removeUploadedRecords(File file, long uploadedLength) throws IOException {
        long total = file.length();
        // If nothing was appended since the upload began, the whole file is deleted; getRecordFile
        // recreates it on next use.
        if (total <= uploadedLength) {
            return file.delete();
        }
        // Otherwise only the tail is kept: with 1200 of 1500 bytes uploaded, the last 300 are read
        // from offset 1200 and written over the file from the start.
        byte[] rest = new byte[(int) (total - uploadedLength)];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(uploadedLength);
            raf.readFully(rest);
        } finally {
            raf.close();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(rest);
        } finally {
            out.close();
        }
        return true;
    }

    private static String readRecordsAsJson(Context context) throws IOException {
        UploadRecords urs = new UploadRecords();
        urs.a = new ArrayList<>();
        urs.b = new ArrayList<>();
        LineReader reader = null;
        try {
            File file = getRecordFile(context);
            reader = new LineReader(new FileInputStream(file), Charset.forName("UTF-8"));
            // The loop ends only through an exception: EOFException ends it normally and is
            // swallowed below, while other IOExceptions reach uploadRecords.
            while (true) {
                String line = reader.readLine();
                int i = line.indexOf(' ');
                // A line with no space, or one starting with a space, is logged and skipped.
                if (i < 1) {
                    Logger2.error("UploadUtil", "unexpected line: " + line);
                    continue;
                }
                // A non-numeric prefix throws NumberFormatException out of this method.
                int type = Integer.valueOf(line.substring(0, i));
                String json = line.substring(i + 1);
                // Lines of any type other than 1 or 2 are read and dropped.
                if (type == 1) {
                    UploadRecords.ClickRecord record = AppUtils.parseJson(json, UploadRecords.ClickRecord.class);
                    urs.a.add(record);
                }
                if (type == 2) {
                    UploadRecords.ReportRecord record = AppUtils.parseJson(json, UploadRecords.ReportRecord.class);
                    urs.b.add(record);
                }
            }
        } catch (EOFException e) {
            // end of the record file
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // The JSON is an object with arrays a and b, both present even when empty.
        return new Gson().toJson(urs);
    }
}
