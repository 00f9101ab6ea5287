/*
 * Uploads an experience count in the background: startUploadExperienceCount puts a URL and an
 * action into an intent that starts this service, and onHandleIntent makes a blocking API call
 * with that URL on the service's worker thread and logs the reply message.
 */
package com.example.evaluation;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.example.evaluation.api.EvaluationApiFactory;

import java.io.IOException;

/**
 * 上传体验次数Service
 */
public class EvalService extends IntentService {

    public EvalService() {
        super("EvalService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent, an empty action or any other action makes the call a no-op.
        if (intent != null) {
            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            String TAG = "TAG";
            if (TextUtils.isEmpty(action))
                return;
            if (action.equals("upload_experience_count")) {
                //上传体验次数
                try {
                    // execute() blocks until the response arrives, which IntentService allows
                    // because intents are handled one at a time off the main thread; an
                    // IOException is only printed, with no retry.
                    Log.i(TAG, "EvalService run() 上传体验次数 :"
                            + EvaluationApiFactory.createService().uploadExperienceCount(url).execute().message());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void startUploadExperienceCount(Context context,String url) {
        Intent intent = new Intent(context, EvalService.class);
        intent.setAction("upload_experience_count");
        intent.putExtra("url",url);
        context.startService(intent);
    }
}
