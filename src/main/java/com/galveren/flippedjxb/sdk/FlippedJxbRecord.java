/*
 * Builds the learner's study and learn records as JSON and sends them through the SDK's SdkApi
 * service. Both records share the base fields from record and differ only in their extra fields
 * and endpoint. Failures are only logged: a JSON error drops the record, and a server error goes
 * to the log.
 */
package com.galveren.flippedjxb.sdk;

import android.content.Context;
import android.util.Log;

import com.galveren.flippedjxb.sdk.Listener.RequestListener;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

/**
 * The learner's records that the SDK uploads: a study record (how long an action took) and a learn record (which
 * module and item it was on, per day). Times are seconds since the epoch.
 */
public class FlippedJxbRecord {

    /**
     * Each action is sent as its lowercased name, so EVALUATOR goes out as "evaluator".
     */
    public enum ACTION {READ, WORD, VOICE, VIDEO, EVALUATOR, TRANSLATE, KNOW}

    /** Local midnight of the day's own local date (the learn record's day), daylight saving included. */
    public static long dayStart(Date day) {
        // Returns milliseconds, not seconds, in the default time zone: 14:30:15.250 on a day gives
        // 00:00:00.000 of that same day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static void saveStudyRecord(Context context, String mode, String bookId, long startTime, long endTime,
                                       long time, String date, ACTION action) {
        // SDKClient hands back one cached SdkApiImpl instance, made by reflection on first use.
        SdkApi api = SDKClient.getService(SdkApi.class);
        try {
            JSONObject json = record(api, context, mode, bookId, startTime, endTime, action);
            json.put("time", time);
            json.put("date", date);
            // The caller gets no result back; only Logged hears how the upload ended.
            api.xxjl(json.toString(), new Logged("study"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveLearnRecord(Context context, String mode, String bookId, String itemId, long day,
                                       long startTime, long endTime, ACTION action) {
        SdkApi api = SDKClient.getService(SdkApi.class);
        try {
            JSONObject json = record(api, context, mode, bookId, startTime, endTime, action);
            json.put("item", itemId);
            json.put("day", day);
            api.hyjl(json.toString(), new Logged("learn"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject record(SdkApi api, Context context, String mode, String bookId, long startTime,
                                     long endTime, ACTION action) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user_id", api.getCurrentUser(context).getUserID());
        json.put("mode", mode);
        json.put("book_id", bookId);
        // A null action is sent as an empty string instead of failing.
        json.put("action", action == null ? "" : action.name().toLowerCase());
        json.put("start_time", startTime);
        json.put("end_time", endTime);
        return json;
    }

    private static class Logged implements RequestListener {
        private final String kind;

        Logged(String kind) {
            this.kind = kind;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(String msg) {
            // Logs a warning tagged with the record kind, such as "learn record: " followed by the
            // server message; success is ignored.
            Log.w("FlippedJxbRecord", kind + " record: " + msg);
        }
    }
}
