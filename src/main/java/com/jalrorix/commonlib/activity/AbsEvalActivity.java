package com.jalrorix.commonlib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalrorix.commonlib.model.EvalResult;
import com.lanvatia.core.AiSpeechEngine;
import com.lanvatia.core.listeners.AiSpeechEngineListener;
import com.uraroji.garage.android.lame.AudioUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Base of the screens that record and score speech (evaluation, games, online school, books): the
 * speech-evaluation engine with its callbacks, and the toast, dialog and progress helpers those
 * screens share.
 *
 * The engine is an {@link AiSpeechEngine}: startSingEngine/startCSEngine record to the given WAV path,
 * the engine scores the recording against the text and the result reaches the EngineResultCallback on
 * the main thread. enginetype "online_cs" keeps its engine in engineSingleton, the other types
 * ("offline_xs", "mix_xs") in singEngine.
 */
public abstract class AbsEvalActivity extends AppCompatActivity {
    /** Longest recording in seconds before the engine stops by itself. */
    private static final float MAX_RECORD_SECONDS = 300f;

    /**
     * Engine events. Screens override either set of names: the engine calls the first set, whose
     * defaults hand on to the second.
     */
    public interface EngineResultCallback {
        void onInitFinished(boolean success, int errorCode, String errorMsg);

        void onCanceled();

        default void onVolumeChanged(int volume) {
            onVolumeChanged2(volume);
        }

        default void onResult(EvalResult result) {
            onResult2(result);
        }

        default void onError(int errCode, String err) {
            onError3(errCode, err);
        }

        default void onVolumeChanged2(int volume) {
        }

        default void onResult2(EvalResult result) {
        }

        default void onError3(int errCode, String err) {
        }
    }

    public String enginetype = "mix_xs";
    public boolean isRunning;
    public boolean evalErr;
    public boolean engineCanceled;
    public boolean isSingEngineStopped;
    public boolean switchToNative;
    public boolean isChEval;
    public AiSpeechEngine singEngine;
    public AiSpeechEngine engineSingleton;
    /** Time of the last accepted click, for the screens' own debouncing. */
    protected long timestamp;

    private EngineResultCallback engineCallback;
    private String coreType = "phrases";
    private String evalType;
    private String recordPath;
    private String refText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioUtil.VolumeCallBack volumeCallBack;
    private OkHttpClient okHttpClient;
    private ProgressDialog progressDialog;
    private ProgressDialog determinateDialog;
    private Toast toast;

    /** Builds the engine for engineType and reports to callback; coreType is used by later starts. */
    protected void initEngineNoUI(String coreType, String engineType, String userId, EngineResultCallback callback, boolean showError) {
        this.coreType = coreType;
        if (!TextUtils.isEmpty(engineType)) {
            enginetype = engineType;
        }
        engineCallback = callback;
        initSingEngine(enginetype);
    }

    protected void initEngineNoUI(EngineResultCallback callback) {
        initEngineNoUI(coreType, enginetype, null, callback, false);
    }

    protected void initSingEngine(String type) {
        enginetype = type;
        AiSpeechEngine engine;
        try {
            JSONObject config = new JSONObject();
            config.put("appKey", getPackageName());
            config.put("provision", type);
            engine = new AiSpeechEngine(getApplicationContext(), config);
            engine.setAiSpeechEngineListener(engineListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (engineCallback != null) engineCallback.onInitFinished(false, 0, e.getMessage());
            return;
        }
        if ("online_cs".equals(type)) {
            engineSingleton = engine;
        } else {
            singEngine = engine;
        }
        boolean ready = engine.isInitialized();
        if (ready) onSingEngineInitSuccess();
        if (engineCallback != null) engineCallback.onInitFinished(ready, ready ? 0 : 70001, ready ? null : "recorder unavailable");
    }

    protected void setEvalType(String type) {
        evalType = type;
    }

    /** Starts recording text to wavPath with the online engine; type is "word" or "phrases". */
    protected void startCSEngine(String text, int textLength, String type, String wavPath) {
        if (engineSingleton == null) initSingEngine("online_cs");
        startEngine(engineSingleton, text, type != null ? type : evalType, wavPath);
    }

    protected void startSingEngine(String text, long textLength, String coreType, String wavPath, String userId) {
        if (singEngine == null) initSingEngine(enginetype);
        isSingEngineStopped = false;
        startEngine(singEngine, text, coreType != null ? coreType : this.coreType, wavPath);
    }

    private void startEngine(AiSpeechEngine engine, String text, String type, String wavPath) {
        if (engine == null) return;
        refText = text;
        recordPath = wavPath;
        JSONObject request = new JSONObject();
        try {
            request.put("coreType", type);
            request.put("refText", text == null ? "" : text);
        } catch (JSONException ignored) {
        }
        if (engine.start(wavPath, MAX_RECORD_SECONDS, request) == null) {
            evalErr = true;
            if (engineCallback != null) engineCallback.onError(70013, "record failed");
        }
    }

    protected void stopSingEngine() {
        isSingEngineStopped = true;
        if (singEngine != null) singEngine.stop();
    }

    protected void stopEngine() {
        if (engineSingleton != null) engineSingleton.stop();
        stopSingEngine();
    }

    protected void cancelEngine() {
        engineCanceled = true;
        if (engineSingleton != null) engineSingleton.reset();
        if (singEngine != null) singEngine.reset();
        if (engineCallback != null) engineCallback.onCanceled();
    }

    private final AiSpeechEngineListener engineListener = new AiSpeechEngineListener() {
        @Override
        public void onRecording(AiSpeechEngine engine, final float volume) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (engineCallback != null) engineCallback.onVolumeChanged((int) volume);
                    if (volumeCallBack != null) volumeCallBack.onCurrentVoice(volume);
                }
            });
        }

        @Override
        public void onFinishRecording(AiSpeechEngine engine, int stopType) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRecordStop();
                }
            });
        }

        @Override
        public void onReceiveResponseJson(AiSpeechEngine engine, String sessionId, final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResponse(json);
                }
            });
        }
    };

    private void handleResponse(String json) {
        try {
            JSONObject response = new JSONObject(json);
            if (response.has("errId")) {
                evalErr = true;
                handleEngineError(response.getInt("errId"), response.optString("error"));
                if (engineCallback != null) engineCallback.onError(response.getInt("errId"), response.optString("error"));
                return;
            }
            EvalResult result = toEvalResult(response);
            handleEngineStop(result);
            if (engineCallback != null) engineCallback.onResult(result);
        } catch (JSONException e) {
            evalErr = true;
            if (engineCallback != null) engineCallback.onError(0, e.getMessage());
        }
    }

    private EvalResult toEvalResult(JSONObject response) throws JSONException {
        JSONObject scores = response.getJSONObject("result");
        EvalResult result = new EvalResult();
        result.result_type = "success";
        result.localpath = Uri.fromFile(new File(recordPath)).toString();
        result.content = refText;
        result.score = (float) scores.optDouble("overall");
        result.fluency = (float) scores.optDouble("fluency");
        result.integrity = (float) scores.optDouble("integrity");
        result.pron = (float) scores.optDouble("pron");
        result.detail = new ArrayList<>();
        JSONArray details = scores.optJSONArray("details");
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            EvalResult.Detail detail = new EvalResult.Detail();
            detail.word = d.optString("word", d.optString("char"));
            detail.chWord = d.optString("char", null);
            detail.score = d.optString("score");
            result.detail.add(detail);
        }
        return result;
    }

    /** Called on the main thread once the recorder stopped. */
    protected void onRecordStop() {
    }

    /** Puts the screen back to its state before the current recording. */
    protected void resetEval() {
    }

    protected void handleEngineTimeout() {
    }

    protected void handleEngineError(int errorId, String errorInfo) {
    }

    protected void handleEngineStop(Object result) {
    }

    protected void onSingEngineInitSuccess() {
    }

    protected void initAudioUtil(AudioUtil.VolumeCallBack callBack) {
        volumeCallBack = callBack;
    }

    /** Size of the smallest recording buffer; 0 or less when the microphone cannot record. */
    protected int testAudio() {
        return AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /** Number of words of an English text. */
    protected int calTextLength(String text) {
        return TextUtils.isEmpty(text) ? 0 : text.trim().split("\\s+").length;
    }

    /** Number of letters and digits of a Chinese text, punctuation and spaces left out. */
    protected int calCnTextLength(String text) {
        int count = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) count++;
        }
        return count;
    }

    /** Sends a report about a failed evaluation to customer service by mail. */
    protected void connectKefu(String json, boolean attachLog, String logJson) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, attachLog ? json + "\n" + logJson : json);
        try {
            startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            toast("无法打开客服");
        }
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public void toast(String text) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!isFinishing()) progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    protected void showDeterminateProgress(String title, String message, String cancelText, final View.OnClickListener cancelListener) {
        hideDeterminateProgress();
        determinateDialog = new ProgressDialog(this);
        determinateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        determinateDialog.setMax(100);
        determinateDialog.setTitle(title);
        determinateDialog.setMessage(message);
        determinateDialog.setCancelable(false);
        determinateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) cancelListener.onClick(null);
            }
        });
        determinateDialog.show();
    }

    protected void updateDeterminateProgress(String message, int progress) {
        if (determinateDialog == null) return;
        determinateDialog.setMessage(message);
        determinateDialog.setProgress(progress);
    }

    protected void hideDeterminateProgress() {
        if (determinateDialog != null && determinateDialog.isShowing()) determinateDialog.dismiss();
        determinateDialog = null;
    }

    protected Object showDialog(String title, String message, String btnText, View.OnClickListener listener) {
        return showDialog(title, message, btnText, listener, null, null, null, null);
    }

    protected Object showDialog(String title, String message, String btnText, View.OnClickListener listener,
                                String btnText2, View.OnClickListener listener2) {
        return showDialog(title, message, btnText, listener, btnText2, listener2, null, null);
    }

    /** A message dialog with up to three buttons; a button whose text is null is left out. */
    protected Object showDialog(String title, String message, String btnText, View.OnClickListener listener,
                                String btnText2, View.OnClickListener listener2,
                                String btnText3, View.OnClickListener listener3) {
        MessageDialog dialog = new MessageDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.texts = new String[]{btnText, btnText2, btnText3};
        dialog.listeners = new View.OnClickListener[]{listener, listener2, listener3};
        if (!isFinishing()) dialog.show(getSupportFragmentManager(), "AbsEvalActivity.dialog");
        return dialog;
    }

    /** An error the user can only confirm; finish closes the screen afterwards. */
    protected void showErrorDialog(String message, final boolean finish) {
        showErrorDialog(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finish) finish();
            }
        });
    }

    protected void showErrorDialog(String message, View.OnClickListener listener) {
        MessageDialog dialog = (MessageDialog) showDialog("提示", message, "确定", listener);
        dialog.setCancelable(false);
    }

    protected void setDarkStatusIcon(boolean dark) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected void vibrator(long millis) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(millis);
    }

    /** Shares an image file, such as a screenshot, with the apps that take images. */
    protected void showShareImage(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        hideProgress();
        hideDeterminateProgress();
        if (singEngine != null) singEngine.release();
        if (engineSingleton != null) engineSingleton.release();
        singEngine = null;
        engineSingleton = null;
    }

    /** The dialog behind showDialog; its buttons dismiss it and then call their listener. */
    public static class MessageDialog extends DialogFragment {
        String title;
        String message;
        String[] texts;
        View.OnClickListener[] listeners;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
            int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            for (int i = 0; texts != null && i < texts.length; i++) {
                if (texts[i] == null) continue;
                final View.OnClickListener listener = listeners[i];
                DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        if (listener != null) listener.onClick(null);
                    }
                };
                if (which[i] == DialogInterface.BUTTON_POSITIVE) builder.setPositiveButton(texts[i], click);
                else if (which[i] == DialogInterface.BUTTON_NEGATIVE) builder.setNegativeButton(texts[i], click);
                else builder.setNeutralButton(texts[i], click);
            }
            return builder.create();
        }
    }
}
