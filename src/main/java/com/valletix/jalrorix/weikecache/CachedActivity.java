/*
 * Lists the cached children of one parent key, taken from the launching intent. Users can play
 * them, and in an edit mode they can select and delete them. CacheManager supplies the rows and
 * persists progress and deletions, and a bar compares the bytes of finished downloads with free
 * external storage. Video rows go to onVideoPlay; audio rows play through the inherited player,
 * with an overlay control bar whose seek bar counts in thousandths. Every deletion path must keep
 * playingIndex, selectedPositions and selectMode pointing at the same rows, and local broadcasts
 * add newly finished downloads or report an unpurchased parent.
 */
package com.valletix.jalrorix.weikecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.Player;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.model.CacheItem;
import com.valletix.jalrorix.model.DownloadInfo;
import com.valletix.jalrorix.receiver.MainService;
import com.valletix.jalrorix.view.HorizontalRecyclerView;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.commonlib.activity.VideoPlayCallback;
import com.jalrorix.commonlib.event.LoginStatusEvent;
import com.jalrorix.tools.IntentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CachedActivity extends ToolbarActivity {

    /**
     * Audio play modes, cycled by switchPlayMode. REPEAT maps to the player's single-item repeat,
     * and CONTINUE makes playStateChange advance to the next row when a track ends.
     */
    private enum Mode {
        NORMAL, REPEAT, CONTINUE
    }
    /**
     * Parent key read from the intent extra "key". It selects the rows to load and delete, and a
     * broadcast item joins the list only when its parentid equals it.
     */
    private String cacheKey;
    /**
     * Rows shown by the adapter, in list order. Every index field here (playingIndex,
     * selectedPositions) refers to positions in this list, so removals must shift or clear them.
     */
    private List<CacheItem> items;
    /**
     * Row indices picked one by one in edit mode. While selectMode is 3 this list can stay empty,
     * because the adapter then draws every row as selected without looking at it.
     */
    private List<Integer> selectedPositions;
    private int editMode = 2; // 1: edit, 2: normal
    private String mediaType;
    private CacheAdapter adapter;
    /**
     * 3 means every row is selected, and 4 means the selection is whatever selectedPositions
     * holds.
     */
    private int selectMode = 4; //全选,取消全选
    private boolean loggedIn;
    /**
     * Index in items of the audio row loaded into the player, or -1 when none is.
     */
    private int playingIndex = -1;
    private Mode playMode = Mode.NORMAL;
    private ImageButton playModeButton;
    /**
     * Set on each normal-mode tap from the tapped item's token and the server time, then read
     * right after in the same tap.
     */
    private boolean expired;//音视频课是否过期
    /**
     * Action passed to MainService.startDownloadUrl when asking about the parent; the reply may
     * arrive as the not-buy broadcast.
     */
    private String serviceAction = CacheManager.parentDownloadUrl;
    /**
     * Parent id sent in that request. The not-buy broadcast is acted on only when its itemid
     * equals this value.
     */
    private String buyItemId;
    private View audioControlView;
    private ImageButton playPauseButton;
    private TextView currentTimeView, durationView;
    private SeekBar seekBar;
    private TextView audioTitleView;
    /**
     * Playback position in milliseconds at which the current track was started or its progress was
     * last saved. playUpdate saves again only once the player has moved more than a second away
     * from it.
     */
    private long playPosition;
    /**
     * Elapsed-realtime stamp of the last seek that was accepted, used to drop seeks that come
     * within 500 ms of it.
     */
    private long lastSeekTime;
    /**
     * True while the user drags the seek bar, so playUpdate does not move the thumb under the
     * finger.
     */
    private boolean seeking;

    @BindView(R.id.recyclerView)
    HorizontalRecyclerView recyclerView;
    @BindView(R.id.llBottomEdit)
    LinearLayout llBottomEdit;
    @BindView(R.id.pbCacheSize)
    ProgressBar pbCacheSize;
    @BindView(R.id.tvCacheSize)
    TextView tvCacheSize;
    @BindView(R.id.tvSelectAll)
    TextView tvSelectAll;
    @BindView(R.id.tvDeleteAll)
    TextView tvDeleteAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cached);
        // KitKat can only make the status bar translucent and paint a tint view behind it.
        // Lollipop and later can colour the bar directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tint = new SystemBarTintManager(this);
            tint.setStatusBarTintColor(statusbarColor);
            tint.setStatusBarTintEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusbarColor);
        }
        setDarkStatusIcon(true);
        ButterKnife.bind(this);
        // The receiver is registered before loadCachedItems sends its request to MainService, so a
        // reply broadcast cannot arrive before anything is listening. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.valletix.jalrorix.action_cache_download");
        filter.addAction("com.valletix.jalrorix.action_cache_download");
        filter.addAction("com.valletix.jalrorix.action_cache_not_buy");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
        loadCachedItems();
        showMenuIcon(R.drawable.ic_cache_delete, editModeListener);
    }

    /**
     * Builds the list state and the adapter, then asks the service about the parent. On an empty
     * or null list mediaType stays null, so the adapter inflates the audio row layout and no
     * request is sent.
     */
    private void loadCachedItems() {
        // A fresh selection list: indices from an earlier list would not match the rows loaded
        // next.
        selectedPositions = new ArrayList<>();
        cacheKey = getIntent().getStringExtra("key");
        items = CacheManager.getInstance().loadChildEntities(this, cacheKey);
        if (items != null && items.size() > 0) {
            // The first row decides the media type for the whole screen, since every row shares
            // one parent.
            mediaType = items.get(0).mediaType;
            setTitle(items.get(0).parenttitle);
        }
        adapter = new CacheAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOnItemClickListener(itemListener);
        loggedIn = AppUtils.isLogin(this);
        // The request goes out only when it can succeed: a connection, a signed-in user and at
        // least one row to take the parent id from.
        if (NetworkUtils.isNetworkConnected(this) && loggedIn && items != null && items.size() > 0) {
            buyItemId = items.get(0).parentid;
            MainService.startDownloadUrl(this, serviceAction, buyItemId, false);
        }
        refreshCacheSize();
    }

    /**
     * Runs on the main thread for each login status change. Only a change from signed out to
     * signed in repeats the parent request; a sign-out just clears the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginStatusEvent event) {
        if (!loggedIn && event.isLogin) {
            loggedIn = true;
            if (NetworkUtils.isNetworkConnected(this) && loggedIn && items != null && items.size() > 0) {
                MainService.startDownloadUrl(this, serviceAction, items.get(0).parentid, false);
            }
        } else if (!event.isLogin) {
            loggedIn = false;
        }
    }

    /**
     * Adds up the on-disk length of every finished download in the whole cache, not just this
     * parent, and shows it against free space. The bar uses whole megabytes, cut down by integer
     * division: 5,500,000 used bytes give 5, so with 100 MB free the max is 105 and the progress
     * is 5.
     */
    private void refreshCacheSize() {
        List<CacheItem> entities = CacheManager.getInstance().loadAllCacheEntities(this);
        long usedSize = 0;
        if (entities != null) {
            for (CacheItem entity : entities) {
                // Only STATE_SUCCESS entries whose file still exists count toward the used size.
                if (entity.state == DownloadInfo.STATE_SUCCESS) {
                    File file = new File(entity.filePath);
                    if (file.exists()) {
                        usedSize += file.length();
                    }
                }
            }
        }
        long freeSize = getAvailableStorage();
        long freeMb = freeSize / 1024 / 1024;
        long usedMb = usedSize / 1024 / 1024;
        pbCacheSize.setMax((int) (freeMb + usedMb));
        pbCacheSize.setProgress((int) usedMb);
        String freeStr = Formatter.formatFileSize(this, freeSize);
        // With nothing used the label shows a fixed "0 MB" instead of the formatter's output.
        String usedStr = "已缓存" + (usedSize == 0 ? "0 MB" : Formatter.formatFileSize(this, usedSize)) + "，剩余" + freeStr + "可用";
        tvCacheSize.setText(usedStr);
    }

    private long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The block size is widened to long before the multiply, so the byte count of a large card
        // is computed in 64 bits instead of int.
        return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
    }

    /**
     * Handles both local broadcasts on the main thread. A finished download adds a row, and the
     * not-buy action offers a purchase link.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.valletix.jalrorix.action_cache_download":
                    CacheItem item;
                    DownloadInfo downloadInfo = intent.getParcelableExtra("downloadInfo");
                    // Only STATE_SUCCESS broadcasts whose entry belongs to this parent key add a
                    // row. It is the same state refreshCacheSize counts as used space.
                    if (downloadInfo != null && downloadInfo.state == DownloadInfo.STATE_SUCCESS) {
                        item = CacheManager.getInstance().getCacheEntity(CachedActivity.this, downloadInfo.key);
                        if (item != null && item.parentid.equals(cacheKey)) {
                            // In select-all mode the selection was implicit. It is first turned
                            // into the explicit list of the current indices, so that the row
                            // appended next shows as unselected instead of being caught by the
                            // select-all state.
                            if (selectMode == 3) {
                                selectedPositions.clear();
                                for (int i = 0; i < items.size(); i++) {
                                    selectedPositions.add(i);
                                }
                                selectMode = 4;
                                tvSelectAll.setText("全选");
                            }
                            // New rows go to the end, so existing indices, including playingIndex,
                            // stay valid.
                            items.add(item);
                            refreshCacheSize();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case "com.valletix.jalrorix.action_cache_not_buy":
                    String itemid = intent.getStringExtra("itemid");
                    // The item id must match buyItemId, so a reply about some other parent does
                    // not open the dialog.
                    if (!TextUtils.isEmpty(buyItemId) && !TextUtils.isEmpty(itemid) && buyItemId.equals(itemid)) {
                        showDialog("温馨提示", "您尚未购买该服务（或已过期），暂时不能使用此功能，是否前往购买？",
                                "购买", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The list may have been emptied by the time the button is
                                        // pressed, so the buy link is read only if a row still
                                        // exists.
                                        if (items == null || items.size() == 0)
                                            return;
                                        IntentUtil.openUrl(items.get(0).buyurl);
                                    }
                                }, "取消", null);
                    }
                    break;
            }
        }
    };

    /**
     * Selects every row but one, used when a tap in select-all mode deselects a single row. With 4
     * rows and position 2, the list becomes [0, 1, 3].
     */
    private void selectAllExcept(int position) {
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == position) continue;
            selectedPositions.add(i);
        }
    }

    /**
     * Callbacks from the list view: a per-row delete control and row taps. Taps either play the
     * row or toggle its selection, depending on editMode.
     */
    private HorizontalRecyclerView.OnItemActionListener itemListener = new HorizontalRecyclerView.OnItemActionListener() {

        @Override
        public void onDeleteClick(int pos) {
            //删除数据
            CacheItem item = items.get(pos); //对应的删除按钮
            // The row is removed before the cache entry is deleted and the size is recounted, so
            // the screen and the storage bar agree. An empty list closes the screen.
            items.remove(pos);
            CacheManager.getInstance().deleteCacheEntity(CachedActivity.this, item);
            refreshCacheSize();
            if (items.size() == 0) {
                finish();
                return;
            }
            adapter.notifyDataSetChanged();
            // playingIndex must follow the row. Deleting the playing row stops playback, and
            // deleting a row above it shifts the index down: playing 3 and deleting 1 leaves 2.
            if (playingIndex == pos) {
                getExoUtil().setPlayWhenReady(false);
                hideAudioControl();
                playingIndex = -1;
            } else if (pos < playingIndex) {
                playingIndex--;
            }
        }

        @Override
        public void onItemClick(int position) {
            // The entity is loaded again from CacheManager by itemid. Later progress writes in
            // this tap change that loaded object and persist it through updateCacheEntity.
            final CacheItem item = CacheManager.getInstance().getCacheEntity(CachedActivity.this, items.get(position).itemid);
            if (editMode == 2) {
                //打开
                if (!AppUtils.isLogin(CachedActivity.this)) {
                    IntentUtil.toLogin();
                    return;
                }
                String userId = AppUtils.getUserId(CachedActivity.this);
                // Access is checked against server time, not the device clock.
                String serverTime = AppUtils.getServerTime();//使用服务器时间
                if (items.size() > 0) {
                    // Long.parseLong throws NumberFormatException when the server time or token is
                    // not a plain integer. The item counts as expired when the server time is past
                    // the token value. An item with an empty token does not expire.
                    long nowTime = Long.parseLong(serverTime);
                    String endTimeStr = item.token;
                    expired = false;
                    if (!TextUtils.isEmpty(endTimeStr)) {
                        long endTime = Long.parseLong(endTimeStr);
                        expired = nowTime > endTime;
                    }
                }
                // The owner of a download can play it unless it has expired. Another signed-in
                // user can play it only if it has not expired and the device is online.
                if (item.userId.equals(userId)) {
                    if (expired) {
                        toast("您购买的微课已过期，请先购买");
                        return;
                    }
                } else {
                    if (expired || !NetworkUtils.isNetworkConnected(CachedActivity.this)) {
                        toast("请使用" + item.userId + "账号登录使用");
                        return;
                    }
                }
                if ("video".equals(mediaType)) {
                    //video
                    final int durationMs = (int) Float.parseFloat(item.duration) * 1000;
                    // Start point in whole seconds taken from the saved percent: with 12000 ms and
                    // progress 50, 12000 × 0.5 / 1000 = 6.
                    int log_duration = (int) (durationMs * (item.progress / 100.f) / 1000);
                    onVideoPlay(new File(item.filePath), item.title, true, log_duration, new VideoPlayCallback() {
                        @Override
                        public void onVideoPlayed(String url, String logTime, boolean first, String file) {
                            float fLogTime = Float.parseFloat(logTime);
                            // A reported time of zero, or one at or past durationMs, counts as
                            // fully watched. Otherwise the percent is stored: 3000 against 12000
                            // gives 25.
                            if (fLogTime == 0 || fLogTime >= durationMs) {
                                item.progress = 100;
                            } else {
                                item.progress = (int) (fLogTime * 100 / durationMs);
                            }
                            CacheManager.getInstance().updateCacheEntity(CachedActivity.this, item);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    //播放音频
                    if (playingIndex != position) {
                        // A different row becomes the playing one. A track finished before
                        // (progress 100) is reset to 0, so it starts from the beginning rather
                        // than at its end.
                        playingIndex = position;
                        adapter.notifyDataSetChanged();
                        if (item.progress == 100) {
                            item.progress = 0;
                            CacheManager.getInstance().updateCacheEntity(CachedActivity.this, item);
                        }
                        playItem(item);
                    } else {
                        // Tapping the playing row toggles play and pause, and the control bar is
                        // shown only while playing.
                        if (getExoUtil().getPlayer().getPlayWhenReady()) {
                            hideAudioControl();
                            getExoUtil().setPlayWhenReady(false);
                        } else {
                            showAudioControl();
                            getExoUtil().setPlayWhenReady(true);
                        }
                    }
                }
            } else {
                //编辑
                if (selectMode == 3) {
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove(selectedPositions.indexOf(position));//包含它,则先取消它的选中
                    }
                    selectMode = 4;
                    tvSelectAll.setText("全选");
                    selectAllExcept(position);
                } else {
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove(selectedPositions.indexOf(position));//再次点击取消选择
                    } else {
                        selectedPositions.add(position);
                    }
                    // Once every row has been picked one by one, the state switches to select-all
                    // mode. The list stays filled, and that is harmless because bindItem checks
                    // selectMode first.
                    if (selectedPositions.size() == items.size()) {
                        //全部选择了
                        selectMode = 3;
                        tvSelectAll.setText("取消全选");
                    }
                }
                // The Boolean payload makes bindItemWithPayloads redraw only the selection icon of
                // that row.
                adapter.notifyItemChanged(position, selectedPositions.contains(position));
                updateEditButtons();
            }
        }
    };

    /**
     * Enters edit mode unless the list is empty. The menu turns into a cancel action, the bottom
     * bar appears, and the audio bar hides while playback goes on.
     */
    private View.OnClickListener editModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (items == null || items.size() == 0) {
                return;
            }
            showMenuText("取消", true, cancelEditListener);
            editMode = 1;
            // Any row swiped open to its delete control is closed before selection starts, and
            // setEditable(false) is paired with the setEditable(true) in exitEditMode.
            recyclerView.snapClose();
            llBottomEdit.setVisibility(View.VISIBLE);
            recyclerView.setEditable(false);
            adapter.notifyDataSetChanged();
            hideAudioControl();
        }
    };

    private View.OnClickListener cancelEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMenuIcon(R.drawable.ic_cache_delete, editModeListener);
            exitEditMode();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks within 500 ms of the last accepted one are dropped. The bar counts in
            // thousandths: a 200000 ms track at 250 seeks to 50000 ms.
            seeking = false;
            long now = SystemClock.elapsedRealtime();
            if (now - lastSeekTime > 500) {
                lastSeekTime = now;
                long time = getExoUtil().getPlayer().getDuration() * seekBar.getProgress() / 1000;
                getExoUtil().seekTo(time);
            }
        }
    };

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.audio_previous) {
                backward();
            } else if (v.getId() == R.id.audio_playpause) {
                playPause();
            } else if (v.getId() == R.id.audio_next) {
                fastForward();
            } else if (v.getId() == R.id.audio_mode) {
                switchPlayMode();
            }
        }
    };

    /** Plays the row above the playing one, through the same checks as a tap on it. */
    private void backward() {
        if (playingIndex > 0) {
            itemListener.onItemClick(playingIndex - 1);
        }
    }

    /** Plays the row below the playing one, through the same checks as a tap on it. */
    private void fastForward() {
        if (playingIndex != -1 && playingIndex < items.size() - 1) {
            itemListener.onItemClick(playingIndex + 1);
        }
    }

    /**
     * Cycles NORMAL, then REPEAT, then CONTINUE, then back to NORMAL, one step per press of the
     * mode button.
     */
    private void switchPlayMode() {
        if (playMode == Mode.NORMAL) {
            setPlayMode(Mode.REPEAT);
        } else if (playMode == Mode.REPEAT) {
            setPlayMode(Mode.CONTINUE);
        } else {
            setPlayMode(Mode.NORMAL);
        }
    }

    /**
     * Stores the mode, shows a toast and swaps the button icon. Only REPEAT turns on the player's
     * own repeat. CONTINUE leaves it off, because playStateChange does the advancing itself.
     */
    private void setPlayMode(Mode mode) {
        playMode = mode;
        if (mode == Mode.REPEAT) {
            toast("复读模式");
            playModeButton.setImageResource(R.drawable.ic_mode_repeat);
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
        } else if (mode == Mode.CONTINUE) {
            toast("连读模式");
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
            playModeButton.setImageResource(R.drawable.ic_mode_continue);
        } else {
            toast("正常模式");
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
            playModeButton.setImageResource(R.drawable.ic_mode_normal);
        }
    }

    /**
     * Loads the item into the player from its saved percent. The control bar is inflated and added
     * over the content on the first call only, and later calls just show it again, so its views
     * and listeners are bound once.
     */
    private void playItem(CacheItem item) {
        if (audioControlView == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            audioControlView = LayoutInflater.from(this).inflate(R.layout.layout_cache_audio_control, null);
            currentTimeView = (TextView) audioControlView.findViewById(R.id.audio_current);
            durationView = (TextView) audioControlView.findViewById(R.id.audio_duration);
            seekBar = (SeekBar) audioControlView.findViewById(R.id.audio_seekbar);
            ImageButton btnPrevious = (ImageButton) audioControlView.findViewById(R.id.audio_previous);
            playPauseButton = (ImageButton) audioControlView.findViewById(R.id.audio_playpause);
            ImageButton btnNext = (ImageButton) audioControlView.findViewById(R.id.audio_next);
            playModeButton = (ImageButton) audioControlView.findViewById(R.id.audio_mode);
            audioTitleView = (TextView) audioControlView.findViewById(R.id.audio_title);

            // 1000 steps match the per-mille values that playUpdate and the seek listener use.
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(seekListener);
            btnPrevious.setOnClickListener(buttonListener);
            playPauseButton.setOnClickListener(buttonListener);
            btnNext.setOnClickListener(buttonListener);
            playModeButton.setOnClickListener(buttonListener);
            addContentView(audioControlView, lp);
        } else {
            showAudioControl();
        }
        audioTitleView.setText(item.title);
        Uri uri = Uri.parse(item.filePath);
        // Start point in milliseconds: duration "120.5" at progress 40 gives 48.2, cut to 48, so
        // 48000 ms. The total is cut the same way: 120 × 1000 = 120000.
        playPosition = (long) (Float.parseFloat(item.duration) * item.progress / 100.0F) * 1000L;
        long duration = (long) Float.parseFloat(item.duration) * 1000L;
        // The percent is scaled to the bar's thousandths: 40 becomes 400.
        updateAudioInfo(item.progress * 10, AppUtils.formatTime((int) playPosition),
                AppUtils.formatTime((int) duration));
        getExoUtil().play(uri, playPosition);
    }

    /**
     * Player state callback. It updates the play/pause icon, and when a track ends it marks the
     * row finished, maybe advances, and redraws the list.
     */
    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        // Only STATE_READY with playWhenReady shows the pause icon; every other combination
        // shows play.
        boolean playing = playbackState == Player.STATE_READY && playWhenReady;
        if (playPauseButton != null) {
            playPauseButton.setImageResource(playing ? R.drawable.ic_player_pause :
                    R.drawable.ic_player_play);
        }
        // playback ended
        if (playbackState == Player.STATE_ENDED && playingIndex != -1) {
            // A track that plays to the end is stored at 100 percent, whatever the mode.
            CacheItem entity = items.get(playingIndex);
            entity.progress = 100;
            CacheManager.getInstance().updateCacheEntity(this, entity);
            if (playMode == Mode.CONTINUE && playingIndex != -1) {
                // CONTINUE moves to the next row and starts it from zero. On the last row nothing
                // more plays.
                if (playingIndex < items.size() - 1) {
                    playingIndex++;
                    entity = items.get(playingIndex);
                    audioTitleView.setText(entity.title);
                    entity.progress = 0;
                    CacheManager.getInstance().updateCacheEntity(this, entity);
                    // progress was set to 0 just above, so this is always 0 and the next track
                    // starts at its beginning.
                    playPosition = (long) (Float.parseFloat(entity.duration) * entity.progress / 100);
                    Uri uri = Uri.parse(entity.filePath);
                    getExoUtil().play(uri, playPosition);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the player with times in milliseconds. Progress is shown in thousandths: position
     * 30000 of 120000 gives 250, and when it is saved the row's percent becomes 25.
     */
    @Override
    public void playUpdate(long position, long buffered, long duration) {
        int progress = duration <= 0 ? 0 : (int) (1000 * position / duration);
        // A duration of zero or below (not yet known) maps both bars to 0, which also avoids
        // dividing by zero.
        int bufferedProgress = duration <= 0 ? 0 : (int) (1000 * buffered / duration);
        if (seekBar != null) {
            seekBar.setSecondaryProgress(bufferedProgress);
        }
        // The percent is written to the cache only when the position has moved more than a second
        // from the last saved point, which limits how often updateCacheEntity runs.
        if (Math.abs(position - playPosition) > 1000) {
            playPosition = position;
            if (playingIndex != -1 && duration > 0) {
                CacheItem item = items.get(playingIndex);
                item.progress = (int) (100 * position / duration);
                CacheManager.getInstance().updateCacheEntity(this, item);
            }
        }
        // The String payload makes bindItemWithPayloads replace only the row's time text instead
        // of rebinding the whole row.
        adapter.notifyItemChanged(playingIndex, AppUtils.formatTime((int) position));

        if (currentTimeView != null) {
            currentTimeView.setText(AppUtils.formatTime((int) position));
        }
        if (durationView != null) {
            durationView.setText(AppUtils.formatTime((int) duration));
        }
        if (seekBar != null && !seeking) {
            if (duration != 0) {
                seekBar.setProgress(progress);
            }
        }
    }

    /**
     * Shows a track's saved position before the player reports. Both the primary and the secondary
     * bar start at the same value.
     */
    private void updateAudioInfo(int progress, String current, String duration) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(progress);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(current);
        }
        if (durationView != null) {
            durationView.setText(duration);
        }
    }

    private void hideAudioControl() {
        if (audioControlView != null) {
            audioControlView.setVisibility(View.GONE);
        }
    }

    private void showAudioControl() {
        if (audioControlView != null) {
            audioControlView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    /**
     * The row view type follows the screen's mediaType, while bindItem branches on each row's own
     * mediaType.
     */
    class CacheAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CacheItemHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindItemWithPayloads((CacheItemHolder) holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public CacheItemHolder createItemView(ViewGroup parent, int viewType) {
            final View itemView;
            if ("video".equals(mediaType)) {
                itemView = getLayoutInflater().inflate(R.layout.item_caching_video, parent, false);
            } else {
                itemView = getLayoutInflater().inflate(R.layout.item_caching_audio, parent, false);
            }
            return new CacheItemHolder(itemView);
        }

        /**
         * Full bind of one row. Video rows show their watched percent and a network thumbnail.
         * Audio rows show their listened percent, or for the playing row its elapsed time and a
         * highlight. The selection icon appears only in edit mode.
         */
        public void bindItem(CacheItemHolder holder, int position) {
            CacheItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeView.setText(item.size + "M");

            if ("video".equals(item.mediaType)) {
                // Progress text is shown only when signed in; a signed-out user sees the "not
                // watched" text even for rows with saved progress.
                if (AppUtils.isLogin(CachedActivity.this) && item.progress != 0) {
                    if (item.progress == 100) {
                        holder.speedView.setText("已看完");
                    } else {
                        holder.speedView.setText("观看至" + item.progress + "%");
                    }
                } else {
                    holder.speedView.setText("未观看");
                }

                RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_cache_rect)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate();
                Glide.with(CachedActivity.this).load(item.thumburl)
                        .apply(options)
                        .into(holder.thumbView);
            } else {
                // The last audio row hides its divider.
                if (position == items.size() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
                if (playingIndex == position) {
                    if (item.progress == 100) {
                        holder.speedView.setText("已听完");
                    } else {
                        // The playing row shows its elapsed time from playPosition; playUpdate
                        // later replaces this text through the String payload.
                        holder.speedView.setText(AppUtils.formatTime((int) playPosition));
                    }
                } else {
                    if (AppUtils.isLogin(CachedActivity.this) && item.progress != 0) {
                        if (item.progress == 100) {
                            holder.speedView.setText("已听完");
                        } else {
                            holder.speedView.setText("收听至" + item.progress + "%");
                        }
                    } else {
                        holder.speedView.setText("未收听");
                    }
                }
                Glide.with(CachedActivity.this).load(R.drawable.ic_cache_video).into(holder.thumbView);
                if (playingIndex == position) {
                    holder.titleView.setTextColor(Color.parseColor("#00b9ff"));
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#333333"));
                }
            }
            // selection icon is only shown in edit mode
            holder.stateIcon.setVisibility(editMode == 1 ? View.VISIBLE : View.GONE);
            if (editMode == 1) {
                // Select-all mode draws every row as selected, without looking at
                // selectedPositions.
                if (selectMode == 3) {//全选时
                    holder.stateIcon.setBackgroundResource(R.drawable.ic_cache_selected);
                } else {//不是全选时,处理选中和未选中
                    if (selectedPositions != null && selectedPositions.contains(position)) {
                        holder.stateIcon.setBackgroundResource(R.drawable.ic_cache_selected);
                    } else {
                        holder.stateIcon.setBackgroundResource(R.drawable.ic_cache_unselected);
                    }
                }
            }
        }

        /**
         * Handles partial updates. An empty payload list means a full bind. A String sets the time
         * text, and a Boolean sets the selection icon. Only the first payload is applied.
         */
        public void bindItemWithPayloads(CacheItemHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                bindItem(holder, position);
                return;
            }
            Object payload = payloads.get(0);
            if (payload instanceof String) {
                String text = (String) payload;
                holder.speedView.setText(text);
            } else if (payload instanceof Boolean) {
                boolean select = (boolean) payload;
                holder.stateIcon.setBackgroundResource(select ? R.drawable.ic_cache_selected : R.drawable.ic_cache_unselected);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    class CacheItemHolder extends RecyclerView.ViewHolder {
        ImageView stateIcon, thumbView;
        TextView titleView, speedView, deleteView, sizeView;
        ProgressBar progressBar;
        View dividerView;

        CacheItemHolder(View itemView) {
            super(itemView);
            stateIcon = (ImageView) itemView.findViewById(R.id.ivCacheState);
            thumbView = (ImageView) itemView.findViewById(R.id.ivThumbItem);
            titleView = (TextView) itemView.findViewById(R.id.tvTitleItem);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressItem);
            speedView = (TextView) itemView.findViewById(R.id.tvSpeedItem);
            deleteView = (TextView) itemView.findViewById(R.id.tvCacheDeleteItem);
            sizeView = (TextView) itemView.findViewById(R.id.tvItemSize);
            dividerView = itemView.findViewById(R.id.diver);
        }
    }

    /**
     * Leaves edit mode and resets every piece of selection state and the bottom buttons to their
     * defaults. The audio bar hidden on entry comes back if a row is still playing.
     */
    private void exitEditMode() {
        editMode = 2;
        llBottomEdit.setVisibility(View.GONE);
        tvSelectAll.setText("全选");
        tvDeleteAll.setText("删除");
        tvDeleteAll.setTextColor(Color.parseColor("#a3deff"));
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
        selectMode = 4;
        recyclerView.setEditable(true);
        if (playingIndex != -1) {
            showAudioControl();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles select-all mode. Leaving it also clears the explicit list, so nothing stays
     * selected.
     */
    @OnClick(R.id.tvSelectAll)
    void selectAll() {
        if (selectMode == 3) {
            selectMode = 4;
            tvSelectAll.setText("全选");
            selectedPositions.clear();
        } else {
            selectMode = 3;
            tvSelectAll.setText("取消全选");
        }
        updateEditButtons();
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tvDeleteAll)
    void bottomDelete() {
        // In select-all mode the whole parent is deleted in one call and playback stops, because
        // the playing row is among the deleted ones.
        if (selectMode == 3) {//删除所有
            CacheManager.getInstance().deleteChildEntities(this, cacheKey);
            selectMode = 4;
            getExoUtil().setPlayWhenReady(false);
            hideAudioControl();
            playingIndex = -1;
            items.clear();
        } else {
            if (selectedPositions.size() == 0) return;
            // The indices are sorted and removed from the highest down, so each removal leaves the
            // lower indices still to be processed in place. With [3, 1], row 3 goes first, then
            // row 1.
            Collections.sort(selectedPositions);
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                int position = selectedPositions.get(i);
                CacheItem item = items.get(position);
                items.remove(item);
                // playingIndex is adjusted for each removal, in the same way as in onDeleteClick.
                if (position == playingIndex) {
                    getExoUtil().setPlayWhenReady(false);
                    hideAudioControl();
                    playingIndex = -1;
                } else if (position < playingIndex) {
                    playingIndex--;
                }
                File file = new File(item.filePath);
                if (file.exists()) {
                    file.delete();
                }
                CacheManager.getInstance().deleteCacheEntity(this, item);
            }
        }
        // After deleting, the screen leaves edit mode, recounts storage, and closes if no rows are
        // left.
        showMenuIcon(R.drawable.ic_cache_delete, editModeListener);
        exitEditMode();
        refreshCacheSize();
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            finish();
        }
    }

    /**
     * Syncs the bottom buttons with the selection. The delete label shows the count, which is the
     * full row count in select-all mode, and gets the brighter colour when anything is selected.
     */
    private void updateEditButtons() {
        //更新删除显示
        if (selectMode == 3) {
            if (items.size() != 0) {
                tvDeleteAll.setText("删除(" + items.size() + ")");
                tvDeleteAll.setTextColor(Color.parseColor("#00b9ff"));
            }
            tvSelectAll.setText("取消全选");
        } else {
            tvSelectAll.setText("全选");
            if (selectedPositions.size() == 0) {
                tvDeleteAll.setText("删除");
                tvDeleteAll.setTextColor(Color.parseColor("#a3deff"));
            } else {
                tvDeleteAll.setText("删除(" + selectedPositions.size() + ")");
                tvDeleteAll.setTextColor(Color.parseColor("#00b9ff"));
            }
        }
    }
}
