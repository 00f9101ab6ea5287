/*
 * Shows one unit's sentences from the book's encrypted speech module list, read from the cache
 * under "speech_" plus the book id or, when that is absent, fetched from the SDK server and then
 * cached. showSentences keeps the clips whose name or alias equals moduleName, fills the list and
 * a SpeechSession, and adds a test or practice fragment chosen by the action extra. A tap plays
 * its clip once paid is true; otherwise the SDK's system data is requested, and only code 8006,
 * which carries the pay state as a Boolean, is acted on. System message broadcasts, result 1103
 * and the dialog listeners lead to the page closing.
 */
package com.galveren.ienglish.speech.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.fragment.SpeechTestFragment;
import com.galveren.ienglish.speech.fragment.WordBaseFragment;
import com.galveren.ienglish.speech.model.SpeechSession;
import com.galveren.ienglish.speech.model.VoiceClip;
import com.galveren.ienglish.speech.parser.SpeechModuleParser;
import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The speech module of one unit ("测语音" test or "练口语" practice): the unit's sentences, each played from the
 * downloaded module once the book's pay state allows it; the test module holds the speech test, the practice module
 * follows the sentence played. The SDK's system messages close the page.
 */
public class SpeechActivity extends Activity {
    public static boolean isAutoPlay = true;

    String bookId, moduleName, voiceName, action;
    Serializable ser;
    final List<VoiceClip> clips = new ArrayList<>();
    ListView listView;
    AlertDialog alertDialog;
    MediaPlayer mediaPlayer;
    /**
     * Cached pay state, false until an 8006 answer sets it; after it turns true, taps and whenPaid
     * skip the request.
     */
    boolean paid;
    /**
     * Built by showSentences and read through getWordBank.
     */
    SpeechSession wordBank;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a code counts as 8002. Codes other than 8001, 8002 and 9001 are
            // ignored, as is any broadcast that reaches a page already finishing.
            int code = intent.getIntExtra("code", 8002);
            if (isFinishing() || (code != 8001 && code != 8002 && code != 9001)) return;
            String msg = code == 8001 ? "你的账号已在别的设备登录，如不是你本人操作，请更改密码！"
                    : code == 9001 ? getString(R.string.app_lost) : "服务器繁忙，请返回重试";
            // Only 8001 gets the retry listener; 8002 and 9001 get the stop listener.
            showDialog(msg, "确定", code == 8001 ? new SpeechRetryClickListener(SpeechActivity.this)
                    : new SpeechStopClickListener(SpeechActivity.this));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ienglish_activity_speech);
        bookId = getIntent().getStringExtra("bookID");
        moduleName = getIntent().getStringExtra("moduleName");
        voiceName = getIntent().getStringExtra("voiceName");
        action = getIntent().getStringExtra("action");
        ser = getIntent().getSerializableExtra("ser");
        ((TextView) findViewById(R.id.speech_title)).setText(action == null ? moduleName : action + " " + moduleName);
        findViewById(R.id.speech_back).setOnClickListener(new SpeechStopClickListener(this));
        listView = (ListView) findViewById(R.id.speech_list);
        mediaPlayer = new MediaPlayer();
        // Registered here and unregistered in onDestroy, so broadcasts reach the page only while
        // it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.galveren.flippedjxb.SYSTEM_MESSAGE"));

        // The book's speech module list (encrypted): the saved one, else the SDK server's.
        String data = ACache.get(this).getAsString("speech_" + bookId);
        // A cached list is shown as it is; a fetched one is saved before it is shown, so later
        // opens skip the request.
        if (!TextUtils.isEmpty(data)) {
            showSentences(data);
        } else {
            SDKClient.getService(SdkApi.class).gom("api/v1/books/voices?id=" + bookId, "{\"bookID\":\"" + bookId + "\"}",
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            try {
                                // The response must be a JSON object with a string "data";
                                // anything else falls into the catch and shows an error dialog
                                // with the stop listener.
                                String list = new JSONObject(response.result).getString("data");
                                ACache.get(SpeechActivity.this).put("speech_" + bookId, list);
                                showSentences(list);
                            } catch (JSONException ex) {
                                showDialog("服务器未知异常!", "确定", new SpeechStopClickListener(SpeechActivity.this));
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            showDialog(msg, "确定", new SpeechStopClickListener(SpeechActivity.this));
                        }
                    });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is final so that the pay answer, which arrives later, plays the clip
                // that was tapped.
                if (paid) {
                    play(clips.get(position));
                    return;
                }
                SDKClient.getService(SdkApi.class).requestSystemData(SpeechActivity.this, bookId, new SystemListener() {
                    @Override
                    public void onMessage(int code, Object msg) {
                        // Other codes are ignored, so the tap has no effect until an 8006 answer
                        // arrives.
                        if (code != 8006) return;
                        paid = (Boolean) msg;
                        if (paid) play(clips.get(position));
                        else showDialog("购买后可学习全部语音内容", "购买", new SpeechPlayClickListener(SpeechActivity.this));
                    }
                });
            }
        });
    }

    /** The named unit's sentences of the module list. */
    void showSentences(String data) {
        List<String> sentences = new ArrayList<>();
        try {
            // Decryption and parsing failures are only printed and leave clips with whatever was
            // added before the failure.
            for (VoiceClip clip : SpeechModuleParser.parseModules(SDKClient.getService(SdkApi.class).decryptData(data))) {
                if (moduleName.equals(clip.getName()) || moduleName.equals(clip.getAliasName())) {
                    clips.add(clip);
                    sentences.add(clip.getSentence());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (clips.isEmpty()) {
            showDialog("本单元暂无语音内容，请先下载", "下载", new SpeechDownloadClickListener(this));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sentences));
        List<SpeechSession.Sentence2> bank = new ArrayList<>();
        for (VoiceClip clip : clips) {
            // audioPath returns null for clips whose module is not downloaded, so those sentences
            // carry no audio path.
            bank.add(new SpeechSession.Sentence2(audioPath(clip), null, clip.getSentence(), clip.getFile()));
        }
        wordBank = new SpeechSession();
        wordBank.setName(moduleName);
        wordBank.setSentences(bank);
        // No clips means no fragment; otherwise "测语音" picks the test fragment, "练口语" the practice
        // fragment, and any other action none.
        Fragment fragment = clips.isEmpty() ? null : "测语音".equals(action) ? new SpeechTestFragment()
                : "练口语".equals(action) ? new WordBaseFragment() : null;
        if (fragment instanceof SpeechTestFragment) {
            listView.setVisibility(View.GONE);
            // The test fragment takes the list's place: the list is hidden, and the container
            // fills the remaining height through zero height and weight 1.
            findViewById(R.id.speech_fragment).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (fragment != null) {
            // showSentences can run from the network callback after the state is saved, when a
            // plain commit would throw; commitAllowingStateLoss avoids that.
            getFragmentManager().beginTransaction().replace(R.id.speech_fragment, fragment).commitAllowingStateLoss();
        }
    }

    /** Where the sentence's recording lies in the downloaded module; null while the module is not downloaded. */
    String audioPath(VoiceClip clip) {
        SdkApi api = SDKClient.getService(SdkApi.class);
        // The download check uses the clip's alias name, not the unit name.
        if (!api.isModuleDownloaded(this, bookId, clip.getAliasName())) return null;
        DownloadInfo info = BookFileManager.getDownloadInfo(this, bookId, clip.getAliasName(), FileType.VOICE);
        return info.getFileSavePath() + "/" + api.c16(clip.getAliasName()) + "/"
                + api.c32("data/" + clip.getAliasName() + "/audio/" + clip.getFile());
    }

    /** Runs the job once the book is paid for, else offers login or purchase; either choice closes the page. */
    public void whenPaid(final Runnable job) {
        if (paid) {
            job.run();
            return;
        }
        SDKClient.getService(SdkApi.class).requestSystemData(this, bookId, new SystemListener() {
            @Override
            public void onMessage(int code, Object msg) {
                if (code != 8006) return;
                paid = (Boolean) msg;
                // When unpaid, SpeechContentActivity opens for request 1103, and onActivityResult
                // closes this page when it answers with result 1103.
                if (paid) job.run();
                else startActivityForResult(new Intent(SpeechActivity.this, SpeechContentActivity.class)
                        .putExtra("bookID", bookId).putExtra("moduleName", moduleName), 1103);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result must be 1103; any other result leaves the page
        // open.
        if (requestCode == 1103 && resultCode == 1103) closePage(true);
    }

    public SpeechSession getWordBank() {
        return wordBank;
    }

    public String getBookId() {
        return bookId;
    }

    public String getModuleName() {
        return moduleName;
    }

    /** Plays the sentence from the downloaded module, else asks for the download. */
    void play(VoiceClip clip) {
        String path = audioPath(clip);
        if (path == null) {
            showDialog("请先下载本单元", "下载", new SpeechDownloadClickListener(this));
            return;
        }
        try {
            // reset puts the player back in its idle state so that a new source can be set even
            // while a clip is playing; prepare runs synchronously.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            Fragment fragment = getFragmentManager().findFragmentById(R.id.speech_fragment);
            // Only the practice fragment is told which sentence is playing.
            if (fragment instanceof WordBaseFragment) ((WordBaseFragment) fragment).follow(mediaPlayer, clip.getSentence());
        } catch (Exception e) {
            // Any failure while setting, preparing or starting the source ends in the timeout
            // toast.
            Toast.makeText(this, getString(R.string.timeout), Toast.LENGTH_SHORT).show();
        }
    }

    void showDialog(String msg, String button, View.OnClickListener listener) {
        // Only one dialog is kept: a dialog that is showing is dismissed before the next one
        // replaces it; the cancel button's listener does nothing of its own.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog = new AlertDialog(this).builder().setMsg(msg).setCancelable(false).setPositiveButton(button, listener)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        alertDialog.show();
    }

    void closePage(boolean stop) {
        // stop is called only while a clip is playing.
        if (stop && mediaPlayer.isPlaying()) mediaPlayer.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Released after the receiver is removed; the player is not usable after this.
        mediaPlayer.release();
    }
}
