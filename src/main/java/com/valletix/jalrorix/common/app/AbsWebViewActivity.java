/*
 * Base activity that hosts a WebViewFragment and carries out the native requests its page makes.
 * The requests it handles are opening book, recording and show screens by action name, playing
 * audio behind an optional control bar, playing short sounds and background music, building
 * action-bar menu buttons, picking and uploading images, and committing finished works. Data flows
 * in through public on* entry points and flows back through the fragment or through ChooseCallback
 * and UploadCallback. objectId, width, height, uploadUrl and the callbacks are stored by
 * uploadFile or chooseFile before another activity is launched, and are read again in
 * onActivityResult and the background tasks. Video commits run as a resumable chain: transcode,
 * then upload to get a persistentId, then a multipart commit request.
 */
package com.valletix.jalrorix.common.app;

import android.content.DialogInterface;
import com.jalrorix.tools.MediaPlayerPool;
import com.jalrorix.hfx.utils.HfxPreferenceUtil;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.api.ApiClient;
import com.jalrorix.util.ActivityTask;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.valletix.jalrorix.hfx.ui.CoverActivity;
import com.valletix.jalrorix.hfx.ui.LinkPageAudioActivity;
import com.valletix.jalrorix.hfx.ui.LinkPageVideoActivity;
import com.valletix.jalrorix.hfx.ui.MyWorkActivity;
import com.valletix.jalrorix.hfx.ui.RecordActivity;
import com.valletix.jalrorix.hfx.ui.UserInfoActivity;
import com.valletix.jalrorix.hfx.utils.MatchInfoStore;
import com.valletix.jalrorix.hfx.utils.VideoInfoLoader;
import com.valletix.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.valletix.jalrorix.model.AppAction;
import com.valletix.jalrorix.model.WebUrlResult;
import com.valletix.jalrorix.receiver.MainService;
import com.valletix.jalrorix.ui.BookListTask;
import com.valletix.jalrorix.ui.BookMainActivity;
import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.jalrorix.util.Logger2;
import jalrorix.booksdk.bean.BookList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Abstract host for a web page. The fragment must be registered through setFragment before page
 * callbacks arrive, because back navigation, menu clicks, audio state and work-upload results are
 * all forwarded to it.
 */
public abstract class AbsWebViewActivity extends AbsActivity {

    /**
     * Bundle key under which onSaveInstanceState stores the current videoInfo, when there is one.
     */
    private static final String VIDEO_INFO = "video_info";
    static final String TAG = "AbsWebViewActivity";
    /**
     * Any non-zero int under this extra adds FLAG_KEEP_SCREEN_ON to the window in onCreate.
     */
    public static final String ARG_KEEP_LIGHT = "keep_light";
    /**
     * Brightness as a percentage. onCreate divides it by 100 to get the window's screenBrightness,
     * and 0 leaves the system brightness unchanged.
     */
    public static final String ARG_LIGHTNESS = "lightness";
    /**
     * This key is used for the launch extra and also as the state-bundle key for uploadUrl in
     * onSaveInstanceState and onCreate.
     */
    public static final String ARG_URL = "uploadUrl";
    /**
     * Parcelable read into extraData. The book-opening and download paths cast it to
     * BookList.Item.
     */
    public static final String ARG_EXTRA = "extra_data";
    public static final String ARG_PARENT_VIEW_NAME = "parent_view_name";
    public static final String ARG_VIEW_NAME = "view_name";

    /**
     * These ids are matched against AppMenuItem.id in menuClickListener. Any other id is passed
     * back to the fragment's onMenuClick.
     */
    protected static final String MENU_REFRESH = "10010";
    protected static final String MENU_SHARE = "10011";
    protected static final String MENU_SETTING = "10012";
    protected static final String MENU_SIGN_SETTING = "10013";

    /**
     * Decides what playComplete does after a track ends. NORMAL stops, REPEAT replays mCurrentUrl,
     * and CONTINUE asks the fragment for the next track.
     */
    private enum AudioMode {
        NORMAL,
        REPEAT,
        CONTINUE
    }

    /**
     * Page host that receives navigation, refresh, menu, playback and upload-result calls. Every
     * use except menu clicks, the audio buttons and worksUploadResult is guarded against null.
     */
    private WebViewFragment fragment;
    /**
     * Last playback position, in ms, sent to fragment.onPlayProgress. playUpdate uses it to
     * throttle progress reports.
     */
    private long currentPlayTime;
    /**
     * Queue of files for the sequential upload chain. upload(index) reads it, and
     * hideUploadProgress sets it to null when the chain ends.
     */
    private ArrayList<ImageSelectorActivity.Result> fileList;
    /**
     * Handle to the single upload request in flight. The dialog's cancel button cancels it.
     */
    private Callback.Cancelable cancelable;
    private ProgressBar uploadProgressBar;
    private TextView textView1;
    private TextView textView2;
    private AlertDialog uploadDialog;
    /**
     * Position in fileList of the file being uploaded. It also appears 1-based in the progress
     * dialog and the error toast.
     */
    private int currentIndex;
    /**
     * uploadUrl, objectId, width, height and size are stored by uploadFile or chooseFile before
     * another activity is launched, and are read when its result comes back.
     */
    String uploadUrl;
    String objectId;
    int width;
    int height;
    int size;
    /**
     * True only for the image-picker flow started by uploadFile. When true, each successful upload
     * also builds a thumbnail and calls uploadCallback.
     */
    boolean needReport;

    /**
     * Id returned by the video file upload. When it is set for the current video,
     * startVideoProcess skips transcoding and uploading and goes straight to doCommit.
     */
    private String persistentId;
    private UploadCallback uploadCallback;
    private Parcelable extraData;


    /**
     * Receives one onFileChosen call per image that ThumbnailsTask encodes.
     */
    private ChooseCallback chooseCallback;
    /**
     * Chooser mode passed to chooseFile. "video" opens the cover picker, and "story" also copies
     * the first image into the object's photo file.
     */
    String mode;

    private AudioMode audioMode = AudioMode.NORMAL;
    private ImageButton mPrevBtn;
    private ImageButton mPlayPauseBtn;
    private ImageButton mSimplePlayPauseBtn;
    private ImageButton mNextBtn;
    private ImageButton mModeBtn;
    private TextView mCurrentTime;
    private TextView mDurationTime;
    private SeekBar mSeekBar;
    /**
     * True while the user drags the seek bar, so that playUpdate does not move the thumb under the
     * finger.
     */
    private boolean isTracking;
    /**
     * Time, in elapsedRealtime ms, of the last seek actually performed. It gives a 500 ms
     * debounce.
     */
    private long mLastSeekEventTime;
    private View mAudioLayout;
    private MediaPlayerPool mediaPlayerPool;
    /**
     * mCurrentIndex, mCurrentUrl and mMode record the last onPlayAudio request. Completion, repeat
     * and page notifications use them.
     */
    private int mCurrentIndex;
    private String mCurrentUrl;
    private String mMode;
    /**
     * Maps the sound ids the page uses (1001, 1002, 1003) to the sample ids that SoundPool.load
     * returned.
     */
    private HashMap<Integer, Integer> musicId = new HashMap<>();

    public WebViewFragment getFragment() {
        return fragment;
    }

    public void setFragment(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Short sound-effect player. It is created in onCreate and released in onDestroy.
     */
    private SoundPool soundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int keepLight = intent.getIntExtra(ARG_KEEP_LIGHT, 0);
        int lightness = intent.getIntExtra(ARG_LIGHTNESS, 0);
        extraData = intent.getParcelableExtra(ARG_EXTRA);
        // Keeping the screen on is opt-in: a missing extra reads as 0 and leaves the flag unset.
        if (keepLight != 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // For example, lightness 60 gives screenBrightness 0.6f. Only non-zero values touch the
        // window attributes.
        if (lightness != 0) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = lightness / 100f;
            window.setAttributes(params);
        }
        // Restores the upload parameters that onSaveInstanceState wrote. Without this, a result
        // arriving after the activity is recreated would see null objectId and uploadUrl and zero
        // sizes.
        if (savedInstanceState != null) {
            objectId = savedInstanceState.getString("objectId");
            uploadUrl = savedInstanceState.getString(ARG_URL);
            width = savedInstanceState.getInt("width");
            height = savedInstanceState.getInt("height");
        }

        // 实例化参数是当前播放音乐的数量，第二个参数为音源，第三个参数为指定声音的品质，这里没效果
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so a sound played immediately after onCreate may not be ready
        // yet. The stored value is the SoundPool sample id, not the resource id.
        musicId.put(1001, soundPool.load(this, R.raw.s2, 1));
        musicId.put(1002, soundPool.load(this, R.raw.s1, 1));
        musicId.put(1003, soundPool.load(this, R.raw.s3, 1));

        // Pool for background music keyed by URL, used by onPlayBgMusic, onStopPlayBgMusic and
        // onSetBgMusicVolume.
        mediaPlayerPool = new MediaPlayerPool();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the keys onCreate reads, so an image-picker or cover-picker result can still be
        // matched to its object after recreation.
        outState.putString("objectId", objectId);
        outState.putString(ARG_URL, uploadUrl);
        outState.putInt("width", width);
        outState.putInt("height", height);
        if (videoInfo != null) {
            outState.putSerializable(VIDEO_INFO, videoInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Both pools are released here. Calls to onPlaySound or the background-music methods after
        // destruction would use released players.
        super.onDestroy();
        soundPool.release();
        mediaPlayerPool.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button navigates back inside the web page instead of finishing the
        // activity, but only when a fragment is attached.
        if (item.getItemId() == android.R.id.home && fragment != null) {
            fragment.goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With a fragment present, leaving the web history is left to fragment.goBack. The
        // activity finishes through the default path only when no fragment is set.
        if (fragment != null) {
            fragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Delivered on the main thread by EventBus, so the fragment's views can be touched directly.
     * Events arriving before setFragment are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        String destViewName = event.destViewName;
        String url = event.url;
        if (fragment != null) {
            fragment.refreshView(destViewName, url);
        }
    }

    /**
     * Dispatches a page action by its name string. Names not listed here are ignored silently.
     * "opentape" opens a book in follow-read mode (readonly false) and "openclickread" opens it in
     * click-read mode (readonly true).
     */
    public void onAppAction(AppAction action) {
        switch (action.name) {
            case "createpicbook":
                onCreatePicbook(action);
                break;
            case "readbook":
                onReadBook(action);
                break;
            case "freeaudio":
                onFreeAudio(action.url);
                break;
            case "clickread":
            // "clickread" and "tape" share the same target: the book list screen, with no book
            // chosen.
            case "tape":
                onOpenBookMain();
                break;
            case "freeclick":
                onFreeClickRead(action.forcetape, action.url);
                break;
            case "openbook":
                onOpenBook(action.bookid, true);
                break;
            case "opentape"://开启跟读
                onOpenBook(action.bookid, false, action.experience, action.evaluation);
                break;
            case "openclickread"://开启点读
                onOpenBook(action.bookid, true, action.experience, action.evaluation);
                break;
            case "createstoryshow":
                onCreateStoryShow(action);
                break;
            case "createvideoshow":
                onCreateVideoShow(action);
                break;
            case "openmyshow":
                onOpenMyShow(action.myshowtype);
                break;
            case "openfanshowsetting":
                onOpenFanshowSetting();
                break;
        }
    }

    /**
     * Stores the match metadata keyed by the page's bookid. On IOException the user is told the
     * work will be submitted as an ordinary one, and the caller carries on.
     */
    public void saveMatchInfoHuiben(AppAction action) {
        try {
            MatchInfoStore.saveMatchInfo(this, action.bookid, action.matchid, action.matchname, action.submiturl);
        } catch (IOException e) {
            toast("保存活动信息失败,将作为普通作品提交");
            e.printStackTrace();
        }
    }

    /**
     * Rewrites action.bookid into a per-user work id before storing the match info, so the screens
     * opened afterwards receive the rewritten id.
     */
    public void saveMatchInfoAV(AppAction action) {
        String jalrorixId = CommonUtils.getUserId(this);
        // With no bookid, the id becomes user id + infix + a 14-digit yyyyMMddHHmmss timestamp.
        // The infix is "_freeaudio_" for createstoryshow, "_freevideo_" for createvideoshow, and
        // empty otherwise.
        if (TextUtils.isEmpty(action.bookid)) {
            long time = System.currentTimeMillis();
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            bookId = jalrorixId + ("createstoryshow".equals(action.name) ? "_freeaudio_" : ("createvideoshow".equals(action.name) ? "_freevideo_" : ""))
                    + dateFormat.format(time);
        } else {
            // With a bookid, the id is user id + "_" + bookid. For example, user "u42" and bookid
            // "b7" give "u42_b7".
            bookId = jalrorixId + "_" + action.bookid;
        }
        action.bookid = bookId;
        try {
            MatchInfoStore.saveMatchInfo(this, action.bookid, action.matchid, action.matchname, action.submiturl);
        } catch (IOException e) {
            toast("保存活动信息失败,将作为普通作品提交");
            e.printStackTrace();
        }
    }

    private void onOpenFanshowSetting() {
        // Only opens the screen when checkLoginStatus returns true, and the other show actions are
        // gated the same way.
        if (checkLoginStatus()) {
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    private void onOpenMyShow(int mode) {
        if (checkLoginStatus()) {
            MyWorkActivity.openMyWork(this, mode);
        }
    }

    private void onCreateStoryShow(AppAction action) {
        // The match info must be saved first, because saveMatchInfoAV replaces action.bookid with
        // the generated work id that LinkPageAudioActivity then receives.
        if (checkLoginStatus()) {
            saveMatchInfoAV(action);
            LinkPageAudioActivity.open(this, action.bookid);
        }
    }

    private void onCreateVideoShow(AppAction action) {
        if (checkLoginStatus()) {
            saveMatchInfoAV(action);
            LinkPageVideoActivity.open(this, action.bookid);
        }
    }

    /**
     * The bookId argument is not used here. The book comes from the launch extra, which must be a
     * BookList.Item, and the call does nothing when there is no extra.
     */
    protected void onOpenBook(String bookId, boolean readonly, boolean experience, boolean evaluation) {
        if (extraData != null) {
            BookMainActivity.openBook(this, (BookList.Item) extraData, readonly, experience, evaluation);
        }
    }

    /**
     * Downloads the book passed as the launch extra. With no network it only toasts. On Wi-Fi it
     * starts at once, and on mobile data it first asks for confirmation.
     */
    public void onAppBookDownload(String bookId) {
        if (extraData != null) {
            final BookList.Item item = (BookList.Item) extraData;
            if (!CommonUtils.isNetworkAvailable(this)) {
                toast("无网络，无法下载");
                return;
            }
            if (CommonUtils.isWifiConnected(this)) {
                BookMainActivity.doDownloadBook(this, true, true, item);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前为移动网络，下载将消耗流量，是否要继续下载？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookMainActivity.doDownloadBook(AbsWebViewActivity.this, true, true, item);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
            }
        }
    }

    private void onCreatePicbook(AppAction action) {
        // Login is checked before the match info is saved, so a logged-out user leaves no stored
        // match record.
        if (checkLoginStatus()) {
            saveMatchInfoHuiben(action);
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra("url", action.url);
            intent.putExtra("bookId", action.bookid);
            startActivity(intent);
        }
    }

    private void onReadBook(AppAction action) {
        // transcribe "1" skips the reader and opens the recording screen through the same path as
        // createpicbook, including the login check. Any other value, including a missing one,
        // opens ReadBookActivity with the JSON URL.
        if (!TextUtils.isEmpty(action.transcribe) && action.transcribe.equals("1")) {//直接打开读绘本的录音界面
            onCreatePicbook(action);
        } else {//打开读绘本
            Intent intent = new Intent(this, ReadBookActivity.class);
            intent.putExtra("json_url", action.url);
            startActivity(intent);
        }
    }

    private void onFreeAudio(String url) {
        PlayAudioActivity.openNetAudio(this, url);
    }

    private void onOpenBookMain() {
        startActivity(new Intent(this, BookMainActivity.class));
    }

    /**
     * Loads the book list from url in the background and opens only its first item. readonly is
     * the inverse of forcetape, so forcetape true opens in recording mode.
     */
    private void onFreeClickRead(final boolean forcetape, String url) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            toast("无网络，请检查网络连接");
            return;
        }
        showProgress("正在加载数据...");
        new BookListTask(this, new BookListTask.BookListCallback() {
            @Override
            public void onLoadBookListDone(List<BookList.Item> items) {
                hideProgress();
                // A null or empty list is treated as a load failure. The progress indicator is
                // hidden before either outcome.
                if (items == null || items.isEmpty()) {
                    toast("加载失败，请重试");
                } else {
                    BookList.Item item = items.get(0);
                    BookMainActivity.openBook(AbsWebViewActivity.this, item, !forcetape, false, false);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Opens a locally known book. When it is missing and readonly is true, the book info is
     * refreshed from the network and the method runs once more with readonly false.
     */
    private void onOpenBook(String bookId, boolean readonly) {
        BookList.Item item = BookMainActivity.queryBook(this, bookId);
        if (item != null) {
            BookMainActivity.openBookView(this, item);
        } else if (!readonly) {
            toast("打开失败");
        } else if (!CommonUtils.isNetworkAvailable(this)) {
            toast("无网络，请检查网络连接");
        } else {
            showProgress("正在加载数据...");
            // BookOpenTask hides the progress indicator and calls back into this method when the
            // refresh finishes.
            new BookOpenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId);
        }
    }

    /**
     * Clears the WebView cache, including disk files given the true argument, when a fragment is
     * attached.
     */
    protected void cleanWebCache() {
        if (fragment != null) {
            fragment.clearCache(true);
        }
    }

    /**
     * Builds the audio control bar once. The mode of the first call picks the layout, and later
     * calls with other modes reuse the existing bar.
     */
    private void initAudioLayout(String mode) {
        if (mAudioLayout == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // "simple" has only a play/pause button, "wordread" adds time labels and a seek bar,
            // and any other mode gets the full bar with previous, next and play-mode buttons.
            if (mode.equals("simple")) {
                mAudioLayout = LayoutInflater.from(this).inflate(R.layout.layout_audio_control_simple_playpause, null);
                mSimplePlayPauseBtn = (ImageButton) mAudioLayout.findViewById(R.id.audio_simple_playpause);
                mSimplePlayPauseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPause();
                    }
                });
            } else if (mode.equals("wordread")) {
                mAudioLayout = LayoutInflater.from(this).inflate(R.layout.layout_audio_control_simple, null);
                mCurrentTime = (TextView) mAudioLayout.findViewById(R.id.audio_current);
                mDurationTime = (TextView) mAudioLayout.findViewById(R.id.audio_duration);
                mSeekBar = (SeekBar) mAudioLayout.findViewById(R.id.audio_seekbar);
                mPlayPauseBtn = (ImageButton) mAudioLayout.findViewById(R.id.audio_playpause);
                // The seek bar uses a 0..1000 scale so that playUpdate and bufferUpdate can give
                // per-mille precision.
                mSeekBar.setMax(1000);
                mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
                mPlayPauseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPause();
                    }
                });
            } else {
                mAudioLayout = LayoutInflater.from(this).inflate(R.layout.layout_audio_control, null);
                mCurrentTime = (TextView) mAudioLayout.findViewById(R.id.audio_current);
                mDurationTime = (TextView) mAudioLayout.findViewById(R.id.audio_duration);
                mSeekBar = (SeekBar) mAudioLayout.findViewById(R.id.audio_seekbar);
                mPrevBtn = (ImageButton) mAudioLayout.findViewById(R.id.audio_previous);
                mPlayPauseBtn = (ImageButton) mAudioLayout.findViewById(R.id.audio_playpause);
                mNextBtn = (ImageButton) mAudioLayout.findViewById(R.id.audio_next);
                mModeBtn = (ImageButton) mAudioLayout.findViewById(R.id.audio_mode);
                mSeekBar.setMax(1000);
                mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
                mPrevBtn.setOnClickListener(clickListener);
                mPlayPauseBtn.setOnClickListener(clickListener);
                mNextBtn.setOnClickListener(clickListener);
                mModeBtn.setOnClickListener(clickListener);
            }

            // Adds the bar on top of the existing content, filling the window, rather than
            // replacing the layout.
            addContentView(mAudioLayout, params);
        }
    }

    /**
     * Cycles NORMAL → REPEAT → CONTINUE → NORMAL on each tap of the mode button.
     */
    private void changeMode() {
        if (audioMode == AudioMode.NORMAL) {
            setMode(AudioMode.REPEAT);
        } else if (audioMode == AudioMode.REPEAT) {
            setMode(AudioMode.CONTINUE);
        } else {
            setMode(AudioMode.NORMAL);
        }
    }

    /**
     * Stores the mode, toasts its name and swaps the mode button icon. mModeBtn exists only in the
     * full layout, which is the only one wired to call this.
     */
    private void setMode(AudioMode mode) {
        audioMode = mode;
        if (audioMode == AudioMode.REPEAT) {
            toast("复读模式");
            mModeBtn.setImageResource(R.drawable.ic_mode_repeat);
        } else if (audioMode == AudioMode.CONTINUE) {
            toast("连读模式");
            mModeBtn.setImageResource(R.drawable.ic_mode_continue);
        } else {
            toast("正常模式");
            mModeBtn.setImageResource(R.drawable.ic_mode_normal);
        }
    }

    private void hideAudioLayout() {
        if (mAudioLayout != null) {
            mAudioLayout.setVisibility(View.GONE);
        }
    }

    private void showAudioLayout() {
        if (mAudioLayout != null) {
            mAudioLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears progress and buffer and shows placeholder times. This runs before each new track so
     * that stale values from the previous one are not shown.
     */
    private void resetPlayerUI() {
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
            mSeekBar.setSecondaryProgress(0);
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText("-:-");
        }
        if (mDurationTime != null) {
            mDurationTime.setText("-:-");
        }
    }

    /**
     * The fragment picks the neighbouring track from mCurrentIndex. false means previous and true
     * means next, and continuePlay uses the same call.
     */
    private void backward() {
        fragment.switchAudio(mCurrentIndex, false);
    }

    private void fastForward() {
        fragment.switchAudio(mCurrentIndex, true);
    }

    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops playUpdate from overwriting the thumb while the user drags it.
            isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTracking = false;
            long now = SystemClock.elapsedRealtime();
            // Drops seeks that come within 500 ms of the previous one. The drag still ends
            // (isTracking false) even when the seek is skipped.
            if ((now - mLastSeekEventTime) > 500) {
                mLastSeekEventTime = now;
                // Converts the 0..1000 bar value to 0..100. For example, a thumb at 750 seeks with
                // 75.
                int progress = seekBar.getProgress() * 100 / 1000;
                getAudioPlayer().seekTo(progress);
            }
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.audio_previous) {
                backward();
            } else if (v.getId() == R.id.audio_playpause) {
                playPause();
            } else if (v.getId() == R.id.audio_next) {
                fastForward();
            } else if (v.getId() == R.id.audio_mode) {
                changeMode();
            }
        }
    };

    /**
     * Maps a buffer percentage to the 0..1000 scale. For example, 45% gives secondary progress
     * 450.
     */
    @Override
    public void bufferUpdate(int percent) {
        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(percent * 1000 / 100);
        }
    }

    @Override
    public void playUpdate(int position, int duration) {
        super.playUpdate(position, duration);
        // Only in "wordread" mode, progress goes to the page when playback has moved more than
        // 1000 ms past the last report or has jumped backwards. For example, with a report at
        // 4000, a position of 4800 is skipped and 5200 is reported.
        if (fragment != null && (position - currentPlayTime > 1000 || position < currentPlayTime) && !TextUtils.isEmpty(mMode) && mMode.equals("wordread")) {
            currentPlayTime = position;
            fragment.onPlayProgress(position, mCurrentUrl);
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(CommonUtils.formatTime(position));
        }
        if (mDurationTime != null) {
            mDurationTime.setText(CommonUtils.formatTime(duration));
        }
        // Skipped while the user is dragging or before the duration is known. For example,
        // position 30000 of 120000 gives progress 250.
        if (mSeekBar != null && !isTracking && duration != 0) {
            mSeekBar.setProgress(position * 1000 / duration);
        }
    }

    @Override
    public void playStateChange(int playState) {
        super.playStateChange(playState);
        if (fragment != null && mCurrentUrl != null) {
            // State 3 is reported to the page as "play" and state 2 as "pause". Other states are
            // not forwarded.
            if (playState == 3) {
                fragment.onPlayStateChange(mCurrentUrl, "play");
            } else if (playState == 2) {
                fragment.onPlayStateChange(mCurrentUrl, "pause");
            }
        }
        // Each play/pause button present shows the pause icon only in state 3 and the play icon
        // otherwise.
        if (mSimplePlayPauseBtn != null) {
            mSimplePlayPauseBtn.setImageResource(playState == 3 ? R.drawable.ic_player_pause_dark : R.drawable.ic_player_play_dark);
        }
        if (mPlayPauseBtn != null) {
            mPlayPauseBtn.setImageResource(playState == 3 ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        }
    }

    @Override
    public void playComplete() {
        super.playComplete();
        if (fragment != null && mCurrentUrl != null) {
            fragment.onPlayStateChange(mCurrentUrl, "stop");
        }
        // The page is told "stop" before the mode acts, so a replay or the next track is reported
        // as a fresh play.
        if (audioMode == AudioMode.REPEAT) {
            repeatPlay();
        } else if (audioMode == AudioMode.CONTINUE) {
            continuePlay();
        }
    }

    @Override
    public void playError(final String msg) {
        super.playError(msg);
        if (fragment != null && mCurrentUrl != null) {
            fragment.onPlayStateChange(mCurrentUrl, "playerror");
        }
    }

    /**
     * Replays the same URL from the start. It is skipped when no URL has been played yet or no
     * player is available.
     */
    @Override
    protected void repeatPlay() {
        Logger2.info(TAG, "repeat play");
        if (!TextUtils.isEmpty(mCurrentUrl) && getAudioPlayer() != null) {
            getAudioPlayer().play(mCurrentUrl);
        }
    }

    /**
     * Advances to the next track through the fragment, which calls onPlayAudio again with the new
     * index.
     */
    protected void continuePlay() {
        Logger2.info(TAG, "continue play");
        if (fragment != null) {
            fragment.switchAudio(mCurrentIndex, true);
        }
    }

    public void onPlayAudio(String url, int current, String extra, String begin, String end, String mode) {
        // Plays a URL for the page, either whole or limited to a begin/end range in seconds. The
        // cached file is deleted first when FileUtils considers it invalid, so it is fetched
        // again.
        File audioFile = getAudioPlayer().getAudioFile(url);
        if (audioFile.exists() && FileUtils.isInvalidFile(audioFile)) {
            audioFile.delete();
        }
        mCurrentUrl = url;
        mCurrentIndex = current;
        mMode = mode;
        // No control bar is built for "clickread" or an empty mode. The reset runs each time, so a
        // new track starts with a cleared bar.
        if (!TextUtils.isEmpty(mode) && !mode.equals("clickread")) {
            initAudioLayout(mode);
            resetPlayerUI();
        }
        // Begin and end are second strings converted to ms. For example, "1.5" and "3.2" play
        // 1500..3200. A non-numeric string throws NumberFormatException.
        float actionBegin = TextUtils.isEmpty(begin) ? 0 : Float.valueOf(begin);
        float actionEnd = TextUtils.isEmpty(end) ? 0 : Float.valueOf(end);
        // With both bounds 0 the whole URL plays. A range plays only from an already cached file,
        // so nothing starts when the file is absent.
        if (actionBegin == 0 && actionEnd == 0) {
            getAudioPlayer().play(url);
        } else {
            if (audioFile.exists()) {
                getAudioPlayer().playRange(audioFile, (int) (actionBegin * 1000), (int) (actionEnd * 1000));
            }
        }
    }

    /**
     * Applies a page playback command. "hide" and "show" affect only the control bar, and unknown
     * keys are ignored. The value argument is not read.
     */
    public void onPlayOperate(String key, String value) {
        switch (key) {
            case "hide":
                hideAudioLayout();
                break;
            case "show":
                showAudioLayout();
                break;
            case "pause":
                getAudioPlayer().pause();
                break;
            case "play":
                getAudioPlayer().resume();
                break;
            case "stop":
                getAudioPlayer().stop();
                break;
        }
    }

    /**
     * Does nothing in this class.
     */
    public void onSetTitle(String title) {

    }

    /**
     * Rebuilds the page's action-bar buttons inside a custom LinearLayout. The layout is created
     * on the first call and emptied on later ones. A null map therefore just clears the buttons.
     */
    public void onSetMenu(HashMap<String, AppAction.AppMenuItem> menuMap) {
        if (getSupportActionBar() == null) {
            return;
        }
        // The custom view is assumed to be the LinearLayout this method installed. Any other
        // custom view type would fail the cast.
        View customView = getSupportActionBar().getCustomView();
        LinearLayout container;
        if (customView == null) {
            container = new LinearLayout(this);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            getSupportActionBar().setCustomView(container, layoutParams);
        } else {
            container = (LinearLayout) customView;
            container.removeAllViews();
        }
        if (menuMap == null) {
            return;
        }
        // Buttons follow HashMap iteration order, which is not the order the page supplied them
        // in.
        for (AppAction.AppMenuItem item : menuMap.values()) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_web_menu, container, false);
            textView.setText(item.name);
            textView.setTag(item);
            textView.setOnClickListener(menuClickListener);
            // Colours go through Color.parseColor, which throws IllegalArgumentException for
            // strings it cannot parse.
            if (!TextUtils.isEmpty(item.foregroundcolor)) {
                textView.setTextColor(Color.parseColor(item.foregroundcolor));
            }
            if (!TextUtils.isEmpty(item.backgroundcolor)) {
                int color = Color.parseColor(item.backgroundcolor);
                // mutate so that each menu item keeps its own color
                GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(this, item.strokeStyle ? R.drawable.toolbar_menu_item_bg2 : R.drawable.toolbar_menu_item_bg).mutate();
                // The stroke style colours only a 1.5 dp outline, while the filled style colours
                // the whole background.
                if (item.strokeStyle) {
                    drawable.setStroke(CommonUtils.dp2px(this, 1.5f), color);
                }else {
                    drawable.setColor(color);
                }
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    textView.setBackgroundDrawable(drawable);
                } else {
                    textView.setBackground(drawable);
                }
            }
            if(!TextUtils.isEmpty(item.image)) {
                // The icon is read as a PNG named after item.image under the web cache directory.
                // If that file is missing, no left drawable is shown.
                File file = new File(FileUtils.getWebCacheDir(this), "res.example/menuicons/" + item.image +".png");
                textView.setCompoundDrawablesWithIntrinsicBounds(Drawable.createFromPath(file.getAbsolutePath()), null, null, null);
            }
            container.addView(textView);
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            // Only views carrying an AppMenuItem tag, as set in onSetMenu, are handled.
            if (o == null || !(o instanceof AppAction.AppMenuItem)) {
                return;
            }
            AppAction.AppMenuItem item = (AppAction.AppMenuItem) o;
            // The built-in ids are handled natively, and every other id is passed to the page
            // through onMenuClick. getFragment() is not null-checked here.
            switch (item.id) {
                case MENU_REFRESH:
                    getFragment().reload(false);
                    break;
                case MENU_SHARE:
                    getFragment().share();
                    break;
                case MENU_SETTING:
                case MENU_SIGN_SETTING:
                    openSetting();
                    break;
                default:
                    getFragment().onMenuClick(item.id);
                    break;
            }
        }
    };

    /**
     * Refreshes one book's info off the main thread, then reopens it on the main thread with
     * readonly false so that a still-missing book stops with a toast.
     */
    static class BookOpenTask extends ActivityTask<AbsWebViewActivity, String, Void, String> {

        public BookOpenTask(AbsWebViewActivity activity) {
            super(activity);
        }

        @Override
        protected String doInBackground(AbsWebViewActivity activity, String[] params) {
            String bookId = params[0];

            ArrayList<String> bookIds = new ArrayList<>();
            bookIds.add(bookId);
            // Asks MainService to update info for a single-element list holding this id.
            MainService.updateBookInfo(activity, bookIds, false);

            return bookId;
        }

        @Override
        protected void onPostExecute(AbsWebViewActivity activity, String bookId) {
            // The result is dropped when the activity is gone or finishing, so neither the
            // progress indicator nor the book is touched.
            if (activity == null || activity.isFinishing()) return;

            activity.hideProgress();
            activity.onOpenBook(bookId, false);
        }
    }


    /**
     * Empty hook that does nothing in this class.
     */
    protected void onPageFinished() {
    }

    /**
     * Empty hook that does nothing in this class.
     */
    protected void onSetPlayInfo(String title, String name, String album, String cover, String url, int duration, boolean paused) {
    }

    public void onPlaySound(int id, int loop) {
        // Plays at full left and right volume with normal rate. loop follows SoundPool semantics:
        // 0 plays once and -1 repeats forever.
        soundPool.play(musicId.get(id), 1, 1, 0, loop, 1);
    }

    public void onPlayBgMusic(String url, int loop, float volume) {
        // Background tracks are keyed by URL, so stop and setVolume must pass the same URL that
        // was played.
        mediaPlayerPool.play(url, loop, volume);
    }

    public void onStopPlayBgMusic(String url) {
        mediaPlayerPool.stop(url);
    }

    public void onSetBgMusicVolume(String url, float volume) {
        mediaPlayerPool.setVolume(url, volume);
    }

    /**
     * Only hides the support action bar when there is one. Window flags are not changed.
     */
    protected void setFullScreen() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    protected void quitFullScreen() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    /**
     * 上传图片
     *
     * @param objectId     对象id
     * @param count        最多可选图片数量
     * @param width        压缩宽度
     * @param height       压缩高度
     * @param uploadUrl    上传地址
     * @param callback     上传回调
     */
    public void uploadFile(String objectId, int count, int width, int height, String uploadUrl, UploadCallback callback) {
        // Stores the parameters the picker result needs, then opens the image selector with
        // request code 300. needReport is true, so each uploaded file also produces a thumbnail
        // for callback.
        this.objectId = objectId;
        this.width = width;
        this.height = height;
        this.uploadUrl = uploadUrl;
        this.size = count;
        needReport = true;
        this.uploadCallback = callback;
        Intent intent = new Intent(this, ImageSelectorActivity.class);
        intent.putExtra("max_select_count", count);
        // Request 300 makes onActivityResult start the sequential upload chain over the selected
        // images.
        startActivityForResult(intent, 300);
    }

    /**
     * 挑选图片
     *
     * @param objectId     对象id
     * @param count        最多可选图片数量
     * @param width        压缩宽度
     * @param height       压缩高度
     * @param mode         模式
     * @param callback     回调
     */
    public void chooseFile(String objectId, int count, int width, int height, String mode, ChooseCallback callback) {
        // Stores the parameters, then opens either the video cover picker (request 700) when mode
        // is "video" or the image selector (request 400) otherwise.
        this.mode = mode;
        this.objectId = objectId;
        this.width = width;
        this.height = height;
        this.size = count;
        this.chooseCallback = callback;
        if(!TextUtils.isEmpty(mode) && mode.equals("video")){
            CoverActivity.openCoverActivity(this, objectId, 700);
        }else {
            Intent intent = new Intent(this, ImageSelectorActivity.class);
            intent.putExtra("max_select_count", count);
            startActivityForResult(intent, 400);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the three requests this class starts. Other request codes go to the superclass.
        switch (requestCode) {
            case 300:
                if (resultCode == RESULT_OK) {
                    // An empty or missing selection returns without uploading. The upload also
                    // waits for CommonUtils.checkNetwork to pass.
                    fileList = data.getParcelableArrayListExtra("result_list");
                    if (fileList == null || fileList.isEmpty()) return;
                    if (CommonUtils.checkNetwork(this)) {
                        startUpload();
                    }
                }
                break;
            case 400:
                if (resultCode == RESULT_OK) {
                    ArrayList<ImageSelectorActivity.Result> results = data.getParcelableArrayListExtra("result_list");
                    if (results == null || results.isEmpty()) return;
                    // Images chosen for chooseFile are not uploaded. They are encoded and handed
                    // to chooseCallback.
                    handleChooseResult(results);
                }
                break;
            case 700:
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("RESULT_IMGPATH");
                    if (!TextUtils.isEmpty(path)){
                        ArrayList<ImageSelectorActivity.Result> results = new ArrayList<>();
                        ImageSelectorActivity.Result result = new ImageSelectorActivity.Result();
                        result.path = path;
                        results.add(result);
                        handleChooseResult(results);
                    }

                    // The chosen cover time is saved for objectId even when no image path came
                    // back, with 5000 as the default. startVideoProcess and onTranscodeFinished
                    // read it back.
                    int time = data.getIntExtra("RESULT_TIME", 5000);
                    HfxPreferenceUtil.saveVideoCoverTime(this, objectId, time);

                }else if (resultCode != RESULT_CANCELED){
                    toast("获取视频封面失败,请重新选择!");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * In "story" mode, the first image is copied byte for byte into the object's photo file before
     * thumbnails are built for all results.
     */
    private void handleChooseResult(ArrayList<ImageSelectorActivity.Result> results) {
        if(!TextUtils.isEmpty(mode) && mode.equals("story")){
            if(results != null && results.size() > 0){
                ImageSelectorActivity.Result result = results.get(0);
                File srcPath = new File(result.path);
                File distPath = FileUtils.getPhotoFile(this, objectId);
                // The old photo file is removed first, so a failed copy never leaves the previous
                // image in place.
                distPath.delete();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(srcPath);
                    out = new FileOutputStream(distPath);
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1 (end of file).
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(in);
                    closeQuietly(out);
                    distPath.delete();
                    toast("图片保存失败,请重新选择");
                    return;
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }
        // Runs on the parallel thread pool, so it does not wait behind other AsyncTasks.
        new ThumbnailsTask(this, results, width, height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Closes a stream and ignores null and close errors. The copy path relies on this because it
     * may close the same stream twice.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 上传原始文件，不做base64处理
     *
     * @param files     files
     * @param uploadUrl uploadUrl
     */
    public void startUpload(String[] files, String uploadUrl) {
        // Uploads raw files chosen by the page with no thumbnail step, because needReport is
        // false. The file list replaces any queue from an earlier upload.
        this.uploadUrl = uploadUrl;
        needReport = false;
        fileList = new ArrayList<>();
        for (String file : files) {
            ImageSelectorActivity.Result result = new ImageSelectorActivity.Result();
            result.path = file;
            fileList.add(result);
        }
        startUpload();

    }

    /**
     * Opens the dialog, then starts at index 0. Each result moves the chain to the next index.
     */
    private void startUpload() {
        showUploadProgress();
        upload(0);
    }

    /**
     * Uploads fileList[index] to uploadUrl. On success or error the chain moves to the next file,
     * and on cancel or needs-login it stops and resets.
     */
    private void upload(int index) {
        org.xutils.common.util.LogUtil.d("upload[" + index + "]");

        currentIndex = index;

        ImageSelectorActivity.Result result = fileList.get(currentIndex);
        File file = new File(result.path);

        // The returned handle is kept so the dialog's cancel button can cancel this request.
        cancelable = CommonUtils.uploadFile(getApplicationContext(), uploadUrl, file, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                onUploadSuccess(result);
            }

            @Override
            public void onWaiting() {
                org.xutils.common.util.LogUtil.i("[upload" + index + "] onWaiting");
            }

            @Override
            public void onStarted() {
                org.xutils.common.util.LogUtil.i("[upload" + index + "] onStarted");
            }

            // The progress bar is updated only for callbacks where isUploading is false.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                org.xutils.common.util.LogUtil.i("[upload" + index + "] onLoading");
                if (!isUploading) {
                    updateUploadProgress(current, total);
                }
            }

            // Parses the server JSON. Unparseable bodies and non-zero errcodes count as failures
            // of this file, and errcode 1002 stops the whole chain and starts login.
            public void onUploadSuccess(String result) {
                org.xutils.common.util.LogUtil.i("[upload" + index + "] onSuccess: " + result);
                WebUrlResult resp = FileUtils.parseJson(result, WebUrlResult.class);
                if (resp == null) {
                    handleError();
                } else if (resp.errcode == 1002) {
                    toast("请先登录");
                    hideUploadProgress();
                    login();
                } else if (resp.errcode != 0) {
                    handleError();
                } else {
                    handleSuccess(resp);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                org.xutils.common.util.LogUtil.e("[upload" + index + "] onError", ex);
                handleError();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancelling closes the dialog and clears the queue, so no further files are
                // uploaded.
                org.xutils.common.util.LogUtil.w("[upload" + index + "] onCancelled", cex);
                hideUploadProgress();
            }

            @Override
            public void onFinished() {
                org.xutils.common.util.LogUtil.w("[upload" + index + "] onFinished");
            }

        });
    }

    /**
     * Reports the 1-based failed position and moves on. For example, with 3 files, a failure at
     * index 1 toasts "第2张" and uploads index 2, while a failure at index 2 closes the dialog.
     */
    private void handleError() {
        toast("上传第" + (currentIndex + 1) + "张图片失败");
        if (currentIndex < fileList.size() - 1) {
            upload(currentIndex + 1);
        } else {
            hideUploadProgress();
        }
    }

    /**
     * The thumbnail task for this file is started before moving on, so callbacks can arrive while
     * later files are still uploading.
     */
    private void handleSuccess(WebUrlResult resp) {
        if (needReport) {
            compressFile(resp, fileList.get(currentIndex));
        }
        if (currentIndex < fileList.size() - 1) {
            upload(currentIndex + 1);
        } else {
            hideUploadProgress();
        }
    }

    /**
     * Passes the server's web_url and img_name, plus the local result, to UploadThumbnailTask.
     */
    private void compressFile(WebUrlResult resp, ImageSelectorActivity.Result result) {
        new UploadThumbnailTask(this, resp.web_url, resp.img_name, result, width, height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels only a request that is not already cancelled. The library's onCancelled then hides
     * the dialog.
     */
    private void cancelUpload() {
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
    }

    /**
     * Builds a non-cancelable dialog with a 0..100 bar. It can be closed only by its cancel button
     * or by the chain finishing.
     */
    void showUploadProgress() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog, null);
        uploadProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        textView1 = (TextView) view.findViewById(android.R.id.text1);
        textView2 = (TextView) view.findViewById(android.R.id.text2);
        uploadProgressBar.setMax(100);
        uploadProgressBar.setProgress(0);
        uploadDialog = new AlertDialog.Builder(this)
                .setTitle("正在上传").setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelUpload();
                    }
                }).setCancelable(false).create();
        uploadDialog.show();
    }

    /**
     * Converts bytes to a percentage, for example 512000 of 2048000 gives 25. A zero total gives
     * 0, and values outside 0..100 are ignored.
     */
    void updateUploadProgress(long current, long total) {
        int progress = 0;
        if (total != 0) {
            progress = (int) (current * 100 / total);
        }
        if (progress < 0 || progress > 100) return;
        if (uploadProgressBar != null) {
            uploadProgressBar.setProgress(progress);
        }
        if (textView1 != null) {
            textView1.setText("第" + (currentIndex + 1) + "张/共" + fileList.size() + "张");
        }
        if (textView2 != null) {
            textView2.setText(CommonUtils.formatFileSize(current) + "/" + CommonUtils.formatFileSize(total));
        }
    }

    /**
     * Ends the chain: the dialog closes, the index goes back to 0 and the queue is cleared. Later
     * progress updates find no fileList.
     */
    void hideUploadProgress() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        currentIndex = 0;
        fileList = null;
    }


    /**
     * Starts committing a finished work, allowing only one commit at a time through isCommiting.
     * The screen is kept on for the whole commit.
     */
    public void startCommit(final String id, final String type, String params) {
        if (isCommiting) {
            toast("正在上传作品,请稍候");
            return;
        }
        isCommiting = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.params = params;
        // On Wi-Fi the commit starts at once. Otherwise the user confirms mobile-data use first,
        // and declining clears isCommiting and reports "uploadcancel" to the page.
        if (CommonUtils.isWifiConnected(this)) {
            commit(id, type);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tips)
                    .setMessage(R.string.commit_network_message)
                    .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commit(id, type);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isCommiting = false;
                            worksUploadResult(false, "uploadcancel");
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Picks the commit path from the content type. freevideo runs the video pipeline, the three
     * book types use upload type 1, freeaudio uses type 2, and anything else shows an error.
     */
    private void commit(final String objectId, final String contentType) {
        this.contentType = contentType;

        // The underscore-separated id parts are kept in strings for doCommit's user_id field.
        strings = objectId.split("_");

        if ("freevideo".equals(contentType)){
            try {
                startVideoProcess(objectId);
            } catch (MissingMp4Exception e) {
                // A missing video source means the work cannot be committed, so its whole video
                // directory is deleted before the error dialog.
                e.printStackTrace();
                FileUtils.deleteDir(FileUtils.getVideoDir(this, objectId));
                showErrorDialog("视频文件丢失", true);
            } catch (VideoInfoException e) {
                e.printStackTrace();
                FileUtils.deleteDir(FileUtils.getVideoDir(this, objectId));
                showErrorDialog("视频信息丢失", true);
            }
        }else if ("audiobook".equals(contentType) || "englishbook".equals(contentType) || "lianhuanhua".equals(contentType)) {
            startCommitOss(objectId, 1);
        }else if ("freeaudio".equals(contentType)) {
            startCommitOss(objectId, 2);
        }else {
            showErrorDialog("未知的作品类型", true);
        }
    }

    /**
     * Records the work id and type, cancels any earlier CommitWorkTask, then either uploads right
     * away when canUpload is set or prepares the work in a new CommitWorkTask behind a dialog.
     */
    void startCommitOss(String objectId, int type) {
        this.bookId = objectId;
        this.workType = type;
        // Only free-audio works (type 2) set the mp3 and photo files from the work id.
        if (type == 2) {
            mp3File = FileUtils.getMp3File(this, bookId);
            photoFile = FileUtils.getPhotoFile(this, bookId);
        }
        if (commitTask != null) {
            commitTask.cancel(true);
        }
        if (canUpload) {
            uploadOss();
        } else {
            showCommitDialog();
            commitTask = new CommitWorkTask(this);
            commitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Resumes the video pipeline at the furthest finished stage. With a persistentId it commits;
     * otherwise a non-empty compressed file is uploaded, a non-empty original is transcoded, and
     * with neither it throws MissingMp4Exception.
     */
    private void startVideoProcess(String objectId) throws MissingMp4Exception, VideoInfoException {
        // A persistentId is kept only while the same video is being committed, so switching videos
        // forces a fresh upload.
        if (videoInfo == null || !objectId.equals(videoInfo.videoId)) {
            persistentId = null;
        }
        videoInfo = VideoInfoLoader.loadVideoInfo(this, objectId);
        if (videoInfo == null) {
            showErrorDialog("获取视频信息出错", true);
            return;
        }
        File originFile = videoInfo.getMp4File(this);
        File compressedFile = videoInfo.getUpLoadFile(this);
        File videoDir = videoInfo.getVideoDir(this);
        File compressingFile = videoInfo.getUpLoadTempFile(this);

        if (!android.text.TextUtils.isEmpty(persistentId)) {
            doCommit(compressedFile, videoDir, objectId);
        } else if (compressedFile != null && compressedFile.exists() && compressedFile.length() > 0) {

            // The cover time saved from the cover picker is passed with the upload. A leftover
            // transcoding temp file is deleted because the finished file already exists.
            int code = HfxPreferenceUtil.getVideoCoverTime(this, objectId);
            doUpload(compressedFile, code, objectId);
            compressingFile.delete();

        } else if (originFile != null && originFile.exists() && originFile.length() > 0) {

            // The video's height is passed as min and its width as max to the transcoder. The
            // result goes to the temp file, and onTranscodeFinished renames it.
            int min = videoInfo.videoHeight;
            int max = videoInfo.videoWidth;
            String absolutePath = originFile.getAbsolutePath();
            String tempPath = compressingFile.getAbsolutePath();
            startTransCode(min, max, videoInfo.duration, absolutePath, tempPath);

        }else {
            throw new MissingMp4Exception();
        }

    }

    /**
     * Sends the multipart commit for an uploaded video, using persistentId as the id. Retrofit
     * delivers the callbacks on the main thread, so dialogs can be shown directly.
     */
    private void doCommit(File videoFile, final File videoDir, String objectId) {
        long videoLength = videoFile.length();
        RequestBody suffix = RequestBody.create(MediaType.parse("multipart/form-data"), "freevideo");
        // user_id joins the second and third id parts when there are more than two. For example,
        // "a_b_c" gives "b_c" and "a_b" gives "b".
        RequestBody user_id = RequestBody.create(MediaType.parse("multipart/form-data"), strings.length > 2 ? strings[1] + "_" + strings[2] : strings[1]);
        RequestBody length = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(videoLength));
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), persistentId);
        RequestBody parames = RequestBody.create(MediaType.parse("multipart/form-data"), params);

        ApiClient.getService(this).commitVideo(suffix, null, user_id, length, null, null, id, parames)
                .enqueue(new retrofit2.Callback<BaseNetResult>() {
                    @Override
                    public void onResponse(Call<BaseNetResult> call, Response<BaseNetResult> response) {
                        if (response.isSuccessful()) {
                            BaseNetResult body = response.body();
                            // Success deletes the local video directory and reports "success".
                            // isCommiting is not cleared on this branch.
                            if (body != null && body.errcode == 0) {
                                hideVidioProgressDialog();
                                FileUtils.deleteDir(videoDir);
                                worksUploadResult(true, "success");
                            } else if (body != null && body.errcode == 1001) {
                                isCommiting = false;
                                worksUploadResult(false, "needlogin");
                                hideVidioProgressDialog();
                                login();
                                finish();
                            } else {
                                hideVidioProgressDialog();
                                showDialog("很抱歉", "作品提交失败,请重试");
                                isCommiting = false;
                                worksUploadResult(false, "apifail");
                            }
                        } else {
                            isCommiting = false;
                            hideVidioProgressDialog();
                            showDialog("很抱歉", "作品提交失败,请重试");
                            worksUploadResult(false, "apifail");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseNetResult> call, Throwable t) {
                        isCommiting = false;
                        hideVidioProgressDialog();
                        showDialog("很抱歉", "作品提交失败,请重试");
                        worksUploadResult(false, "apifail");
                    }
                });
    }

    @Override
    protected void onUploadComplete(String key, ResponseInfo info, JSONObject response) {
        super.onUploadComplete(key, info, response);
        if (info.isOK()) {
            try {
                persistentId = response.getString("persistentId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!android.text.TextUtils.isEmpty(persistentId)) {
                if (videoInfo != null) {
                    final File videoFile = videoInfo.getUpLoadFile(this);
                    File videoDir = videoInfo.getVideoDir(this);
                    String objectId = videoInfo.videoId;
                    doCommit(videoFile, videoDir, objectId);
                }
            } else {
                isCommiting = false;
                hideVidioProgressDialog();
                showDialog("很抱歉", "文件上传失败");
                worksUploadResult(false, "uploadfail");
            }
        } else {
            isCommiting = false;
            worksUploadResult(false, "uploadfail");
            hideVidioProgressDialog();
            // The toast names the cause when the response reports cancelled, network or server
            // errors, and is generic otherwise.
            if (info.isCancelled()) {
                toast("文件上传取消");
            } else if (info.isNetworkBroken()) {
                toast("网络出现问题,上传失败");
            } else if (info.isServerError()) {
                toast("服务器出现问题,上传失败");
            } else {
                toast("上传失败");
            }
        }
    }

    @Override
    protected void onUploadFailure() {
        super.onUploadFailure();
        isCommiting = false;
        worksUploadResult(false, "uploadfail");
        toast("上传视频失败,请重试");
    }

    @Override
    protected void onTranscodeFinished(boolean success) {
        if (success && FileUtils.renameFile(videoInfo.getUpLoadTempFile(this), videoInfo.getUpLoadFile(this))) {
            int code = HfxPreferenceUtil.getVideoCoverTime(this, videoInfo.videoId);
            doUpload(videoInfo.getUpLoadFile(this), code, videoInfo.videoId);
        } else {
            isCommiting = false;
            worksUploadResult(false, "trancodefail");
            videoInfo.getUpLoadTempFile(this).delete();
            hideVidioProgressDialog();
            showDialog("很抱歉", "转码出现问题");
        }
    }


    /**
     * Refuses missing or empty files with a dialog. Otherwise it starts the upload with the cover
     * time as code, and the result arrives in onUploadComplete or onUploadFailure.
     */
    private void doUpload(File uploadFile, int code, String objectId) {
        if (uploadFile == null || !uploadFile.exists() || uploadFile.length() <= 0) {
            showDialog("转码失败", "请重试");
            return;
        }

        startUpload(code, objectId, uploadFile);
    }

    @Override
    protected void worksUploadResult(boolean success, String result) {
        super.worksUploadResult(success, result);
        fragment.onWorksUploadResult(success, result);
    }

    /**
     * Builds a Base64 JPEG thumbnail of one uploaded image off the main thread, then hands it with
     * the server URL and image name to uploadCallback.
     */
    private static class UploadThumbnailTask extends ActivityTask<AbsWebViewActivity, Void, Void, String> {

        String webUrl;
        String imageName;
        ImageSelectorActivity.Result result;
        int width;
        int height;

        public UploadThumbnailTask(AbsWebViewActivity activity, String webUrl, String imageName, ImageSelectorActivity.Result result, int width, int height) {
            super(activity);
            this.webUrl = webUrl;
            this.imageName = imageName;
            this.result = result;
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(AbsWebViewActivity activity, Void[] params) {
            if (activity == null) return null;
            String data = null;
            try {
                // The image is decoded against the target size and then scaled to width × height,
                // without keeping the aspect ratio given the false flag.
                Bitmap oriBitmap = ImageUtils.decodeBitmap(result.path, width, height);
                Bitmap image = ImageUtils.scaleBitmap(oriBitmap, width, height, false);
                Logger2.debug(TAG, "thumbnail: " + image.getWidth() + "x" + image.getHeight());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality 70. NO_WRAP keeps the Base64 text on a single line so it can be
                // passed to the page as one string.
                image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] bytes = baos.toByteArray();
                Logger2.debug(TAG, "length: " + bytes.length);
                data = Base64.encodeToString(bytes, Base64.NO_WRAP);
                image.recycle();
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure leaves data null, and the callback still runs with a null thumbnail.
            return data;
        }

        @Override
        protected void onPostExecute(final AbsWebViewActivity activity, String data) {
            // Uses the activity's current objectId, which a later uploadFile or chooseFile call
            // may already have replaced.
            if (activity != null && activity.uploadCallback != null) {
                org.xutils.common.util.LogUtil.d("onFileUploaded: " + webUrl);
                activity.uploadCallback.onFileUploaded(activity.objectId, webUrl, data, imageName, result.name, result.size, result.date, result.mimeType);
            }
        }

    }

    /**
     * Encodes each chosen image in turn and publishes it at once, so chooseCallback receives one
     * call per image in selection order.
     */
    private static class ThumbnailsTask extends ActivityTask<AbsWebViewActivity, Void, String, String> {

        ArrayList<ImageSelectorActivity.Result> results;
        int width;
        int height;

        public ThumbnailsTask(AbsWebViewActivity activity, ArrayList<ImageSelectorActivity.Result> results, int width, int height) {
            super(activity);
            this.results = results;
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(AbsWebViewActivity activity, Void[] params) {
            if (activity == null) return null;
            try {
                for (ImageSelectorActivity.Result result : results) {
                    Bitmap oriBitmap = ImageUtils.decodeBitmap(result.path, width, height);
                    Bitmap image = ImageUtils.scaleBitmap(oriBitmap, width, height, false);
                    Logger2.debug(TAG, "thumbnail: " + image.getWidth() + "x" + image.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    byte[] bytes = baos.toByteArray();
                    Logger2.debug(TAG, "length: " + bytes.length);
                    String data = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    image.recycle();
                    baos.close();
                    // Publishes seven strings in a fixed order that onProgressUpdate unpacks by
                    // position. The third is always empty and reaches the callback as result.
                    publishProgress(data, result.path, "", result.name, result.size, result.date, result.mimeType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AbsWebViewActivity activity, String[] values) {
            // Runs on the main thread. Results arriving after the activity is gone, or with no
            // callback set, are dropped.
            if (activity != null && activity.chooseCallback != null) {
                String data = values[0];
                String path = values[1];
                String result = values[2];
                String name = values[3];
                String size = values[4];
                String date = values[5];
                String mimeType = values[6];
                org.xutils.common.util.LogUtil.d("onProgressUpdate: " + path);
                activity.chooseCallback.onFileChosen(activity.objectId, path, data, result, name, size, date, mimeType);
            }
        }
    }

    /**
     * Receives a chosen image: the local path, the Base64 JPEG thumbnail, an empty result string,
     * and file metadata as strings.
     */
    public interface ChooseCallback {
        void onFileChosen(String objectId, String path, String data, String result, String name, String size, String date, String mimeType);
    }

    /**
     * Receives an uploaded image: the server URL, the Base64 thumbnail (null if encoding failed),
     * the server image name, and local file metadata.
     */
    public interface UploadCallback {
        void onFileUploaded(String objectId, String url, String data, String imgName, String name, String size, String date, String mimeType);
    }

    /**
     * Thrown by startVideoProcess when neither a compressed nor an original video file with
     * content exists. commit catches it and deletes the video directory.
     */
    private class MissingMp4Exception extends Exception {
    }

    private class VideoInfoException extends Exception {
    }
}
