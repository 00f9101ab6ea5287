package com.valletix.jalrorix.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.model.PushTag;
import com.valletix.jalrorix.model.PushTagDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's own helpers: the server addresses (all read from {@link ServerConfig}), the main tabs,
 * web intents, file downloads, the cache and the quiet hours.
 */
public class AppUtils {

    /** View names of the five main tabs, in tab order. */
    public static final String[] mainTabs = {"main_pschool", "main_pouter", "main_pme", "main_pworld", "main_puc"};

    // ---- server ----

    public static String getHttpBaseUrl(Context context) {
        return ServerConfig.getBaseUrl(context);
    }

    public static String getBaseUrl(Context context) {
        return ServerConfig.getBaseUrl(context);
    }

    public static String getHttpsBaseUrl(Context context) {
        return ServerConfig.getHttpsBaseUrl(context);
    }

    /** Tells the server the grade the user chose. */
    public static void reportGrade(Context context, final String grade) {
        final String url = getHttpBaseUrl(context) + "/appnative/report_grade";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url)
                        .post(new FormBody.Builder().add("grade", grade == null ? "" : grade).build()).build();
                try (Response response = ServerConfig.ApiClient.getOkHttpClient().newCall(request).execute()) {
                    response.body();
                } catch (Exception e) {
                    // the grade is sent again with the next choice
                }
            }
        }).start();
    }

    /** A device report for customer service, with the error the user met. */
    public static String buildDeviceReport(Context context, String errorMessage) {
        JsonObject report = new JsonParser().parse(com.jalrorix.util.AppUtils.getDeviceJson(context)).getAsJsonObject();
        report.addProperty("user_id", com.jalrorix.util.AppUtils.getUserId(context));
        report.addProperty("server", getHttpBaseUrl(context));
        report.addProperty("dns", com.jalrorix.util.AppUtils.getDnsServers());
        report.addProperty("error", errorMessage == null ? "" : errorMessage);
        return report.toString();
    }

    // ---- user ----

    /** True when signed in; else the login page opens and false is returned. */
    public static boolean checkLogin(Context context) {
        return com.jalrorix.util.AppUtils.checkLogin(context);
    }

    public static boolean isLoggedIn(Context context) {
        return com.jalrorix.util.AppUtils.isLogin(context);
    }

    /** The sign-in page records the day of the last sign-in as "yyyy-MM-dd" per user. */
    public static boolean isSignedInToday(Context context) {
        return formatDate(System.currentTimeMillis(), "yyyy-MM-dd").equals(PrefsUtil.getUserSignTime(context));
    }

    // ---- quiet hours ----

    /** The quiet hours of the settings screen, from hour "no_disturb_from" (23) to "no_disturb_to" (7). */
    public static boolean isNoDisturbTime(Context context) {
        SharedPreferences prefs = com.jalrorix.util.AppUtils.userPrefs(context);
        int from = prefs.getInt("no_disturb_from", 23);
        int to = prefs.getInt("no_disturb_to", 7);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (from == to) return false;
        return from < to ? hour >= from && hour < to : hour >= from || hour < to;
    }

    // ---- text ----

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static Spanned fromHtml(String html) {
        if (html == null) html = "";
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** A book title led by its grade as a small coloured tag: "[grade] title". */
    public static void setStyledText(Context context, TextView view, String title, String grade, int themeColor) {
        SpannableString text = new SpannableString(grade + title);
        text.setSpan(new BackgroundColorSpan(themeColor), 0, grade.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, grade.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.8f), 0, grade.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
    }

    public static void setTitleWithTag(Context context, TextView view, String title, String grade, int themeColor) {
        setStyledText(context, view, title, grade, themeColor);
    }

    // ---- views ----

    /** Lets a hint view beat slowly until it is hidden. */
    public static void pulseView(View view) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
        x.setRepeatCount(ValueAnimator.INFINITE);
        y.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        set.setDuration(1000);
        set.start();
    }

    // ---- assets, cache and files ----

    public static JsonObject readAssetJson(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Bytes held in the app's cache folders (web pages, images, downloads in cache). */
    public static long getCacheSize(Context context) {
        long size = dirSize(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) size += dirSize(external);
        return size;
    }

    private static long dirSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += dirSize(child);
        }
        return size;
    }

    /** An Intent that opens a page of the app from a notification or push, in its push page screen. */
    public static Intent buildWebIntent(Context context, String url, String viewName) {
        Intent intent = new Intent().setClassName(context, "com.valletix.jalrorix.web.NotificationActivity");
        intent.putExtra("url", com.jalrorix.util.AppUtils.formatUrl(url));
        intent.putExtra("view_name", viewName == null ? "" : viewName);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // ---- push ----

    /** Binds the signed-in user's alias on both push services, then sends the stored tags. */
    public static void registerPushToken(Context context) {
        String userId = com.jalrorix.util.AppUtils.getUserId(context);
        if (!TextUtils.isEmpty(userId)) {
            JPushUtil.setAlias(context, userId);
            GetuiPushUtil.setAlias(context, userId);
        }
        syncPushTags(context);
    }

    /** Stores the tags as they are, one row per tag_key. */
    public static void savePushTags(Context context, List<PushTag> tags) {
        DaoManager.getInstance().getDaoSession(context).getPushTagDao().insertOrReplaceInTx(tags);
    }

    /** Stores the tags that the server sends; a tag that relates to the user is kept for the signed-in one. */
    public static void setPushTags(Context context, List<PushTag> tags) {
        String userId = com.jalrorix.util.AppUtils.getUserId(context);
        for (PushTag tag : tags) {
            tag.userId = tag.relate_user ? userId : "";
        }
        savePushTags(context, tags);
    }

    /** Drops the tags of the user who signs out. */
    public static void deletePushTags(Context context, String userId) {
        DaoManager.getInstance().getPushTagQueryBuilder(context)
                .where(PushTagDao.Properties.Relate_user.eq(true), PushTagDao.Properties.UserId.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** Sends the values of the stored tags (the user-related ones of the signed-in user only) to both push services. */
    public static void syncPushTags(Context context) {
        String userId = com.jalrorix.util.AppUtils.getUserId(context);
        Set<String> values = new LinkedHashSet<>();
        for (PushTag tag : DaoManager.getInstance().getPushTagQueryBuilder(context).list()) {
            if (TextUtils.isEmpty(tag.tag_value) || (tag.relate_user && !userId.equals(tag.userId))) continue;
            values.add(tag.tag_value);
        }
        JPushUtil.setTags(context, values);
        GetuiPushUtil.setTags(context, values);
    }

    public interface DownloadListener {
        void onStart();

        void onProgress(long current, long total);

        void onCancel();

        void onResult(boolean success);
    }

    /**
     * Downloads a file through the app's HTTP client into path (via "path.tmp"). The listener
     * hears on the main thread; cancelling the task ends the download with onCancel.
     */
    public static AsyncTask<Void, Long, Boolean> downloadFile(Context context, final String url, final String path,
                                                              final DownloadListener listener) {
        AsyncTask<Void, Long, Boolean> task = new AsyncTask<Void, Long, Boolean>() {
            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                File file = new File(path);
                File tmp = new File(path + ".tmp");
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                Request request = new Request.Builder().url(com.jalrorix.util.AppUtils.formatUrl(url)).build();
                try (Response response = ServerConfig.ApiClient.getDownloadClient().newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) return false;
                    long total = response.body().contentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            if (isCancelled()) return false;
                            out.write(buffer, 0, n);
                            current += n;
                            publishProgress(current, total);
                        }
                    }
                    return tmp.renameTo(file) || (file.delete() && tmp.renameTo(file));
                } catch (Exception e) {
                    return false;
                } finally {
                    tmp.delete();
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                listener.onProgress(values[0], values[1]);
            }

            @Override
            protected void onCancelled(Boolean result) {
                listener.onCancel();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                listener.onResult(success);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}
