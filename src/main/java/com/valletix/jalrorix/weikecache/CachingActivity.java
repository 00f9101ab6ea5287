/*
 * Shows the unfinished cache downloads, lets the user pause, resume or delete them, and compares
 * the space used by finished files with free storage. Download progress arrives as local
 * broadcasts keyed by item id. Each one updates the matching CacheItem and either refreshes that
 * row with the item as payload or, on success, posts a message to the handler, which drops the
 * item and recomputes the sizes. Starting a download checks for Wi-Fi and asks once before using
 * mobile data. Edit mode snapshots CacheManager's pending downloads and cancels them all, and
 * leaving it by cancel or by delete restarts whatever snapshot entries remain. The activity
 * finishes itself when any removal path leaves the list empty.
 */
package com.valletix.jalrorix.weikecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.model.CacheItem;
import com.valletix.jalrorix.model.DownloadInfo;
import com.valletix.jalrorix.receiver.MainService;
import com.valletix.jalrorix.view.HorizontalRecyclerView;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.NetworkUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CachingActivity extends ToolbarActivity {
    @BindView(R.id.rvCache)
    HorizontalRecyclerView rvCache;
    @BindView(R.id.pbCacheSize)
    ProgressBar pbCacheSize;
    @BindView(R.id.btnPauseAll)
    Button btnPauseAll;
    @BindView(R.id.tvCacheSize)
    TextView tvCacheSize;
    @BindView(R.id.tvSelectAll)
    TextView tvSelectAll;
    @BindView(R.id.tvDeleteAll)
    TextView tvDeleteAll;
    @BindView(R.id.flCacheLayer)
    FrameLayout flCacheLayer;
    @BindView(R.id.llBottomEdit)
    LinearLayout llBottomEdit;

    // 4: normal, 3: editing
    private int mode = 4;
    // 6: not all selected, 5: all selected
    private int selectAllState = 6;
    /**
     * Unfinished items in display order, so an index here is the adapter position. loadItems fills
     * it, and the receiver, handler and delete paths remove from it.
     */
    private ArrayList<CacheItem> items;
    private CacheAdapter adapter;
    /**
     * Kept in step with the pause button label. It is set by pauseOrResumeAll, startAll and
     * updatePauseButton, and it decides whether the button resumes or pauses.
     */
    private boolean allPaused;
    /**
     * Total bytes of finished files. refreshCacheSize resets it to zero and recounts, and
     * updateCacheSizeText turns it into the progress bar and the label.
     */
    private long downloadedBytes;
    /**
     * Once the user accepts the mobile data dialog, later starts in this activity instance go
     * ahead without asking again.
     */
    private boolean mobileConfirmed;
    /**
     * Registered with LocalBroadcastManager for download updates and with the context for the
     * system connectivity broadcast. onDestroy undoes both registrations.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // Updates whose key matches no listed item, for example one already deleted, are
                // ignored.
                case "com.valletix.jalrorix.action_cache_download":
                    DownloadInfo downloadInfo = intent.getParcelableExtra("downloadInfo");
                    CacheItem found = null;
                    for (CacheItem item : items) {
                        if (item.itemid.equals(downloadInfo.key)) {
                            found = item;
                            break;
                        }
                    }
                    if (found != null) {
                        // The state is copied before branching, so a later full bind also sees the
                        // new state even when no row refresh follows here.
                        found.state = downloadInfo.state;
                        if (DownloadInfo.STATE_SUCCESS == downloadInfo.state) {
                            rvCache.snapClose();
                            // Completion is handed to the handler as message 0 carrying the item
                            // id, so the list removal and the size refresh happen in
                            // handleMessage.
                            Message msg = Message.obtain();
                            msg.obj = downloadInfo.key;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else if (DownloadInfo.STATE_DOWNLOAD == downloadInfo.state) {
                            found.progress = downloadInfo.progress;
                            found.speed = downloadInfo.speed;
                            int position = findPositionByItemId(downloadInfo.key);
                            if (position != -1) {
                                // Passing the item as payload makes the three-argument
                                // onBindViewHolder redraw only speed and progress instead of
                                // rebinding the whole row.
                                adapter.notifyItemChanged(position, found);
                            }
                        } else if (DownloadInfo.STATE_ERROR == downloadInfo.state) {
                            int position = findPositionByItemId(downloadInfo.key);
                            if (position != -1) {
                                adapter.notifyItemChanged(position, found);
                            }
                        }
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // The hint is shown only when connected over mobile data while downloads are
                    // not paused.
                    if (NetworkUtils.isNetworkConnected(CachingActivity.this) && !NetworkUtils.isWifi(CachingActivity.this) && !allPaused) {
                        toast("当前为移动网络，请手动开始下载");
                    }
                    break;
            }
        }
    };
    /**
     * Created without a Looper, so it uses the looper of the thread that builds the activity.
     * Message 0 means a download with the id in obj has finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ListIterator<CacheItem> iterator = items.listIterator();
                while (iterator.hasNext()) {
                    CacheItem item = iterator.next();
                    // msg.obj is expected to be the String id sent by the receiver; any other type
                    // would fail this cast.
                    if (!((String) msg.obj).equals(item.itemid)) {
                        continue;
                    }
                    File file = new File(item.filePath);
                    if (file.exists()) {
                        // The finished file's length is added here, but refreshCacheSize below
                        // recounts downloadedBytes from zero over the stored entities.
                        downloadedBytes += file.length();
                    }
                    //从data中删除
                    iterator.remove();
                    // Only the first item with a matching id is removed.
                    break;
                }
                if (items.size() == 0) {
                    finish();
                    return;
                }
                adapter.notifyDataSetChanged();
                refreshCacheSize();
                updatePauseButton();
            }
        }
    };
    /**
     * Snapshot of CacheManager's pending downloads, taken when edit mode starts, so they can be
     * restarted after editing. removePendingDownload and bottomDelete use it only after
     * editClickListener has created it.
     */
    private ArrayList<DownloadInfo> savedDownloads;
    /**
     * Positions the user has ticked in edit mode. They count only while selectAllState is 6,
     * because state 5 means every row without listing them.
     */
    private List<Integer> selectedPositions;
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With nothing listed, the tap does nothing and edit mode is not entered.
            if (items == null || items.size() == 0) {
                return;
            }
            if (savedDownloads == null) {
                savedDownloads = new ArrayList<>();
            } else {
                savedDownloads.clear();
            }
            List<DownloadInfo> pendingDownloads = CacheManager.getInstance().downloadInfos;
            if (pendingDownloads != null && pendingDownloads.size() != 0) {
                // The pending list is copied before cancelAllDownloads so the snapshot still holds
                // the downloads to resume.
                savedDownloads.addAll(pendingDownloads);
            }
            CacheManager.getInstance().cancelAllDownloads();
            showMenuText("取消", true, cancelEditListener);
            mode = 3;
            rvCache.snapClose();
            llBottomEdit.setVisibility(View.VISIBLE);
            // Turns off swiping on rows and disables the pause button, so nothing restarts
            // downloads while items are being picked.
            rvCache.setEditable(false);
            btnPauseAll.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener cancelEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showMenuIcon(R.drawable.ic_cache_delete, editClickListener);
            exitEditMode();
            if (savedDownloads != null && savedDownloads.size() > 0) {
                // The manager's list is emptied, then each snapshot entry is started again in the
                // order it was saved.
                CacheManager.getInstance().downloadInfos.clear();
                for (int i = 0; i < savedDownloads.size(); i++) {
                    DownloadInfo downloadInfo = savedDownloads.get(i);
                    CacheManager.getInstance().startDownload(CachingActivity.this, downloadInfo.url, downloadInfo.key, downloadInfo.name, downloadInfo.filePath);
                }
            }
        }
    };

    @OnClick(R.id.btnPauseAll)
    void pauseOrResumeAll() {
        if (items.size() == 0) {
            return;
        }
        // When paused, resume needs a connection. On Wi-Fi it starts at once, on mobile data it
        // asks first unless the user has already agreed, and with no connection it only shows a
        // toast.
        if (allPaused) {
            if (NetworkUtils.isNetworkConnected(this)) {
                if (NetworkUtils.isWifi(this)) {
                    startAll();
                } else if (!mobileConfirmed) {
                    // The dialog returns at once, so the notifyDataSetChanged at the end of this
                    // method runs before the user answers. startAll runs only from the positive
                    // button.
                    showDialog("提示", "当前正在使用移动流量，是否继续？", "取消", null, "继续", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mobileConfirmed = true;
                            startAll();
                        }
                    });
                } else {
                    startAll();
                }
            } else {
                toast("当前无网络");
            }
        } else {
            // Pausing cancels every download, then marks and persists each item as STATE_NONE so
            // the pause survives reloading.
            allPaused = true;
            CacheManager.getInstance().cancelAllDownloads();
            for (CacheItem item : items) {
                item.state = DownloadInfo.STATE_NONE;
                CacheManager.getInstance().updateCacheEntity(this, item);
            }
            btnPauseAll.setText("全部开始");
        }
        // Redraws every row so the new states show as paused, waiting or unchanged.
        adapter.notifyDataSetChanged();
    }

    /**
     * Items already downloading (STATE_DOWNLOAD) are skipped so they are not restarted. Every other
     * item, including failed ones, is queued and saved as STATE_WAIT.
     */
    private void startAll() {
        allPaused = false;
        for (CacheItem item : items) {
            if (item.state == DownloadInfo.STATE_DOWNLOAD) {
                continue;
            }
            CacheManager.getInstance().startDownload(CachingActivity.this, item.playurl, item.itemid, item.title, item.filePath);
            item.state = DownloadInfo.STATE_WAIT;
            CacheManager.getInstance().updateCacheEntity(this, item);
        }
        btnPauseAll.setText("全部暂停");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caching);
        // On KitKat the status bar is made translucent and tinted through SystemBarTintManager.
        // From Lollipop on, the inherited statusbarColor is set on the window directly. Older
        // versions keep their default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(statusbarColor);
            tintManager.setStatusBarTintEnabled(true);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusbarColor);
        }
        setDarkStatusIcon(true);
        // Views must be bound before setupRecyclerView, which uses rvCache and pbCacheSize.
        ButterKnife.bind(this);
        setupRecyclerView();
        // Receivers are registered only after the list and adapter exist, because onReceive reads
        // items and notifies the adapter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valletix.jalrorix.action_cache_download");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
        // The connectivity action is a system broadcast, so it needs this context registration.
        // The copy of that action in the local filter only catches it if it is also sent locally.
        registerReceiver(downloadReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setTitle("正在缓存");
        showMenuIcon(R.drawable.ic_cache_delete, editClickListener);
    }

    private void setupRecyclerView() {
        // Both lists are created before loadItems, which clears and fills items.
        items = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        loadItems();
        adapter = new CacheAdapter();
        rvCache.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvCache.setLayoutManager(layoutManager);
        rvCache.setOnItemClickListener(new HorizontalRecyclerView.OnItemActionListener() {
            @Override
            public void onDeleteClick(int adapterPosition) {
                CacheItem item = items.get(adapterPosition);
                CacheManager.getInstance().cancelDownload(item.itemid);
                CacheManager.getInstance().deleteDownload(item.itemid);
                items.remove(adapterPosition);
                CacheManager.getInstance().deleteCacheEntity(CachingActivity.this, item);
                if (items.size() == 0) {
                    finish();
                    return;
                }
                adapter.notifyDataSetChanged();
                refreshCacheSize();
            }

            @Override
            public void onItemClick(int position) {
                CachingActivity.this.onItemClicked(position);
            }
        });
        refreshCacheSize();
    }

    /**
     * Linear search by id that returns the adapter position, or -1 when absent. Null entries are
     * skipped, and itemId must not be null.
     */
    private int findPositionByItemId(String itemId) {
        for (int i = 0; i < items.size(); i++) {
            CacheItem item = items.get(i);
            if (item != null && itemId.equals(item.itemid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Live state from the download manager wins. Without it, an item whose file does not exist yet
     * is shown as paused (STATE_NONE). Otherwise its stored state is kept.
     */
    private void loadItems() {
        items.clear();
        // Only entities the manager still counts as unfinished are listed. Finished ones appear
        // only in the size total.
        List<CacheItem> data = CacheManager.getInstance().loadUnfinishedEntities(this);
        for (CacheItem item : data) {
            DownloadInfo downloadInfo = CacheManager.getInstance().findDownloadInfo(item.itemid);
            if (downloadInfo != null) {
                item.state = downloadInfo.state;
            } else if (!new File(item.filePath).exists()) {
                item.state = DownloadInfo.STATE_NONE;
            }
            items.add(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button and allPaused are recomputed from the item states on every resume, so changes
        // made elsewhere while the activity was hidden show up.
        updatePauseButton();
    }

    /**
     * Recounted from zero over all stored entities, not just this list, so files finished earlier
     * also count. Only STATE_SUCCESS items with an existing file add bytes.
     */
    private void refreshCacheSize() {
        //算出已完成的所有文件的总大小
        downloadedBytes = 0;
        List<CacheItem> data = CacheManager.getInstance().loadAllCacheEntities(this);
        if (data != null) {
            for (CacheItem item : data) {
                if (item.state == DownloadInfo.STATE_SUCCESS) {
                    File file = new File(item.filePath);
                    if (file.exists()) {
                        downloadedBytes += file.length();
                    }
                }
            }
        }
        updateCacheSizeText();
    }

    /**
     * Every part is converted to whole megabytes before it reaches the bar. For example,
     * 2,147,483,648 bytes free is 2048 MB and 524,288,000 bytes downloaded is 500 MB, giving a max
     * of 2548 and a progress of 500. Fractions of a megabyte are dropped.
     */
    private void updateCacheSizeText() {
        long availableSize = getAvailableBytes();
        int max = (int) (availableSize / 1024 / 1024 + downloadedBytes / 1024 / 1024);
        pbCacheSize.setMax(max);
        pbCacheSize.setProgress((int) (downloadedBytes / 1024 / 1024));

        String avaSizeStr = Formatter.formatFileSize(this, availableSize);
        String downSizeStr;
        // A zero total is shown with a fixed text instead of going through Formatter.
        if (downloadedBytes == 0) {
            downSizeStr = "0 MB";
        } else {
            downSizeStr = Formatter.formatFileSize(this, downloadedBytes);
        }
        String text = "已缓存" + downSizeStr + "，剩余" + avaSizeStr + "可用";
        tvCacheSize.setText(text);
    }

    private long getAvailableBytes() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Block size is cast to long before multiplying. A size of 4096 times 1,000,000 blocks is
        // 4,096,000,000, which would overflow an int.
        return (long) fs.getBlockSize() * fs.getAvailableBlocks();
    }

    /**
     * Any item still waiting or downloading means the button offers to pause. Otherwise, and also
     * when the list is empty, it offers to start, sets allPaused and sends a local broadcast that
     * everything is paused.
     */
    private void updatePauseButton() {
        boolean noPending = true;
        for (CacheItem item : items) {
            if (item.state == DownloadInfo.STATE_DOWNLOAD
                    || item.state == DownloadInfo.STATE_WAIT) {
                noPending = false;
                btnPauseAll.setText("全部暂停");
                allPaused = false;
                break;
            }
        }
        if (noPending) {
            btnPauseAll.setText("全部开始");
            allPaused = true;
            LocalBroadcastManager.getInstance(CachingActivity.this).sendBroadcast(new Intent("com.valletix.jalrorix.action_cache_all_paused"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        unregisterReceiver(downloadReceiver);
        // Drops any queued completion message, so the handler does not touch the list or views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Brings back normal mode: hides the bottom bar, resets labels, clears the selection, sets
     * selectAllState back to 6, and turns swiping and the pause button back on. It does not
     * restart downloads; the callers do that.
     */
    private void exitEditMode() {
        mode = 4;
        llBottomEdit.setVisibility(View.GONE);
        tvSelectAll.setText("全选");
        tvDeleteAll.setText("删除");
        tvDeleteAll.setTextColor(Color.parseColor("#a3deff"));
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
        selectAllState = 6;
        rvCache.setEditable(true);
        btnPauseAll.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tvSelectAll)
    void selectAll() {
        // Switching to all-selected leaves selectedPositions as it is, because state 5 by itself
        // marks every row. Switching back empties the list, so nothing stays ticked.
        if (selectAllState == 5) {
            selectAllState = 6;
            tvSelectAll.setText("全选");
            selectedPositions.clear();
        } else {
            selectAllState = 5;
            tvSelectAll.setText("取消全选");
        }
        updateSelectionButtons();
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tvDeleteAll)
    void bottomDelete() {
        if (selectAllState == 5) {
            // Deleting everything cancels all downloads, removes the unfinished entities and
            // empties the snapshot. The empty list then finishes the activity below.
            CacheManager.getInstance().cancelAllDownloads();
            CacheManager.getInstance().deleteUnfinishedEntities(this);
            items.clear();
            if (savedDownloads != null) {
                savedDownloads.clear();
            }
        } else {
            if (selectedPositions.size() == 0) {
                return;
            }
            // After sorting, positions are removed from highest to lowest so earlier removals do
            // not shift indexes still to be removed. With [3, 1] sorted to [1, 3], index 3 goes
            // first and then index 1. Going in ascending order would make the later index point
            // one row past its target.
            Collections.sort(selectedPositions);
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                int index = selectedPositions.get(i);
                // Positions at or past the current list size are skipped.
                if (index < items.size()) {
                    CacheItem item = items.get(index);
                    items.remove(item);
                    // Removing the item from the snapshot keeps the restart below from reviving a
                    // download that was just deleted.
                    removePendingDownload(item);
                    CacheManager.getInstance().cancelDownload(item.itemid);
                    CacheManager.getInstance().deleteCacheEntity(this, item);
                }
            }
            if (savedDownloads != null && savedDownloads.size() > 0) {
                // The surviving snapshot entries are restarted just as cancelEditListener does,
                // because selecting and deleting also ends edit mode.
                CacheManager.getInstance().downloadInfos.clear();
                for (int i = 0; i < savedDownloads.size(); i++) {
                    DownloadInfo downloadInfo = savedDownloads.get(i);
                    CacheManager.getInstance().startDownload(CachingActivity.this, downloadInfo.url, downloadInfo.key, downloadInfo.name, downloadInfo.filePath);
                }
            }
        }
        if (items.size() == 0) {
            finish();
            return;
        }
        refreshCacheSize();
        selectedPositions.clear();
        showMenuIcon(R.drawable.ic_cache_delete, editClickListener);
        exitEditMode();
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first snapshot entry whose key matches the item id. It expects
     * savedDownloads to be non-null.
     */
    private void removePendingDownload(CacheItem item) {
        ListIterator<DownloadInfo> iterator = savedDownloads.listIterator();
        while (iterator.hasNext()) {
            DownloadInfo info = iterator.next();
            if (item.itemid.equals(info.key)) {
                iterator.remove();
                break;
            }
        }
    }

    private void onItemClicked(int position) {
        // Mode 4 is normal use, so a tap toggles that item's download. Mode 3 toggles the item's
        // selection instead.
        if (mode == 4) {
            final CacheItem item = items.get(position);
            // A tap toggles the item. Waiting or downloading items are paused and cancelled.
            // Paused or failed items are started, subject to network checks. Finished items
            // (STATE_SUCCESS) are only re-saved.
            switch (item.state) {
                case DownloadInfo.STATE_WAIT:
                case DownloadInfo.STATE_DOWNLOAD:
                    item.state = DownloadInfo.STATE_NONE;
                    CacheManager.getInstance().cancelDownload(item.itemid);
                    break;
                case DownloadInfo.STATE_NONE:
                case DownloadInfo.STATE_ERROR:
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        toast("当前无网络");
                    } else if (NetworkUtils.isWifi(this)) {
                        startDownload(item);
                    } else if (!mobileConfirmed) {
                        // Only the dialog's positive button starts the item. It then saves and
                        // redraws again, because the code after this switch has already run with
                        // the item unchanged.
                        showDialog("提示", "当前正在使用移动流量，是否继续？", "取消", null, "继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mobileConfirmed = true;
                                startDownload(item);
                                CacheManager.getInstance().updateCacheEntity(CachingActivity.this, item);
                                adapter.notifyDataSetChanged();
                                updatePauseButton();
                            }
                        });
                    } else {
                        startDownload(item);
                    }
                    break;
            }
            // The state is saved and the row and pause button refreshed for every case. For a
            // finished item, this only saves it again.
            CacheManager.getInstance().updateCacheEntity(this, item);
            adapter.notifyItemChanged(position);
            updatePauseButton();
        } else {
            if (selectAllState == 5) {
                if (selectedPositions.contains(position)) {
                    // remove(indexOf(position)) deletes the Integer value. Calling
                    // remove(position) would use the int overload and delete by index.
                    selectedPositions.remove(selectedPositions.indexOf(position));
                }
                selectAllState = 6;
                tvSelectAll.setText("全选");
                // Leaving all-selected by tapping a row ticks every other row. With four items and
                // a tap on row 2, selectedPositions becomes [0, 1, 3].
                selectAllExcept(position);
            } else {
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(selectedPositions.indexOf(position));
                } else {
                    selectedPositions.add(position);
                }
                // Ticking the last unticked row switches to all-selected. With three items,
                // picking the third makes the count 3, which matches the list size.
                if (selectedPositions.size() == items.size()) {
                    selectAllState = 5;
                    tvSelectAll.setText("取消全选");
                }
            }
            adapter.notifyItemChanged(position);
            updateSelectionButtons();
        }
    }

    /**
     * Marks the item waiting and stores its priority under its id (10 or 1). It then asks
     * MainService to fetch it by id from CacheManager.itemDownloadUrl, not by playurl.
     */
    private void startDownload(CacheItem item) {
        item.state = DownloadInfo.STATE_WAIT;
        CacheManager.putPreferenceInt(CachingActivity.this, item.itemid, AppUtils.useHighPriority(CachingActivity.this) ? 10 : 1);
        MainService.startDownloadUrl(CachingActivity.this, CacheManager.itemDownloadUrl, item.itemid, true);
    }

    /**
     * Rebuilds the selection from scratch as every position except the given one.
     */
    private void selectAllExcept(int position) {
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == position) {
                continue;
            }
            selectedPositions.add(i);
        }
    }

    /**
     * The delete label shows a count: the list size when everything is selected, otherwise the
     * number of ticked rows. With no rows ticked it goes back to the plain label and the same
     * colour that exitEditMode uses.
     */
    private void updateSelectionButtons() {
        if (selectAllState == 5) {
            if (items.size() != 0) {
                String text = "删除(" + items.size() + ")";
                tvDeleteAll.setText(text);
                tvDeleteAll.setTextColor(Color.parseColor("#00b9ff"));
            }
            tvSelectAll.setText("取消全选");
        } else {
            if (selectedPositions.size() == 0) {
                tvDeleteAll.setText("删除");
                tvDeleteAll.setTextColor(Color.parseColor("#a3deff"));
            } else {
                String text = "删除(" + selectedPositions.size() + ")";
                tvDeleteAll.setText(text);
                tvDeleteAll.setTextColor(Color.parseColor("#00b9ff"));
            }
        }
    }

    /**
     * Rows whose mediaType is "video" use view type 1 and the video layout. Every other type,
     * including null, uses type 2 and the audio layout.
     */
    private class CacheAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1) {
                View itemView = getLayoutInflater().inflate(R.layout.item_caching_video, parent, false);
                holder = new VideoViewHolder(itemView);
            } else {
                View itemView = getLayoutInflater().inflate(R.layout.item_caching_audio, parent, false);
                holder = new AudioViewHolder(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int type = getItemViewType(position);
            CacheItem item = items.get(position);
            if (type == 1) {
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                // The selection marker shows only in edit mode. Its image reflects all-selected or
                // whether this position is ticked.
                videoViewHolder.ivCacheState.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
                String size = item.size + "M";
                videoViewHolder.tvItemSize.setText(size);
                if (mode == 3) {
                    if (selectAllState == 5) {
                        videoViewHolder.ivCacheState.setBackgroundResource(R.drawable.ic_cache_selected);
                    } else {
                        if (selectedPositions != null && selectedPositions.contains(position)) {
                            videoViewHolder.ivCacheState.setBackgroundResource(R.drawable.ic_cache_selected);
                        } else {
                            videoViewHolder.ivCacheState.setBackgroundResource(R.drawable.ic_cache_unselected);
                        }
                    }
                }
                // DiskCacheStrategy.DATA makes Glide store the fetched source data on disk.
                // dontAnimate skips the fade when the image replaces the placeholder.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_cache_rect)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate();
                Glide.with(CachingActivity.this)
                        .load(item.thumburl)
                        .apply(options)
                        .into(videoViewHolder.ivThumb);
                videoViewHolder.progressBar.setProgress(item.progress);
                videoViewHolder.tvTitle.setText(item.title);
                // Only downloading, waiting, paused and error states set the speed text. Any other
                // state leaves whatever text the reused view already had.
                if (item.state == DownloadInfo.STATE_DOWNLOAD) {
                    // The speed is divided by 1024 and truncated to whole KB/s. From 1024 KB/s up,
                    // it is shown in MB/s rounded half-up to one decimal, so 1536 KB/s becomes
                    // 1.5MB/s, while 500 KB/s stays 500KB/s. The value -1 only marks the KB case.
                    int kbPerSecond = (int) (item.speed / 1024.0f);
                    float mbPerSecond = kbPerSecond >= 1024 ?
                            new BigDecimal(kbPerSecond / 1024.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
                            : -1f;
                    String str;
                    if (mbPerSecond == -1f) {
                        str = kbPerSecond + "KB/s";
                    } else {
                        str = mbPerSecond + "MB/s";
                    }
                    videoViewHolder.tvSpeed.setText(str);
                } else if (item.state == DownloadInfo.STATE_WAIT) {
                    videoViewHolder.tvSpeed.setText("等待缓存");
                } else if (item.state == DownloadInfo.STATE_NONE) {
                    videoViewHolder.tvSpeed.setText("已暂停");
                } else if (item.state == DownloadInfo.STATE_ERROR) {
                    videoViewHolder.tvSpeed.setText("下载出错，请重试！");
                }
            } else {
                AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                audioViewHolder.ivCacheState.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
                String size = item.size + "M";
                audioViewHolder.tvItemSize.setText(size);
                if (mode == 3) {
                    if (selectAllState == 5) {
                        audioViewHolder.ivCacheState.setBackgroundResource(R.drawable.ic_cache_selected);
                    } else {
                        if (selectedPositions != null && selectedPositions.contains(position)) {
                            audioViewHolder.ivCacheState.setBackgroundResource(R.drawable.ic_cache_selected);
                        } else {
                            audioViewHolder.ivCacheState.setBackgroundResource(R.drawable.ic_cache_unselected);
                        }
                    }
                }
                // Audio rows always show the same bundled drawable instead of a thumbnail from a
                // URL.
                Glide.with(CachingActivity.this)
                        .load(R.drawable.ic_audio_thumb)
                        .into(audioViewHolder.ivThumb);
                audioViewHolder.progressBar.setProgress(item.progress);
                audioViewHolder.tvTitle.setText(item.title);
                if (item.state == DownloadInfo.STATE_DOWNLOAD) {
                    int kbPerSecond = (int) (item.speed / 1024.0f);
                    float mbPerSecond = kbPerSecond >= 1024 ?
                            new BigDecimal(kbPerSecond / 1024.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
                            : -1f;
                    String str;
                    if (mbPerSecond == -1f) {
                        str = kbPerSecond + "KB/s";
                    } else {
                        str = mbPerSecond + "MB/s";
                    }
                    audioViewHolder.tvSpeed.setText(str);
                } else if (item.state == DownloadInfo.STATE_WAIT) {
                    audioViewHolder.tvSpeed.setText("等待缓存");
                } else if (item.state == DownloadInfo.STATE_NONE) {
                    audioViewHolder.tvSpeed.setText("已暂停");
                } else if (item.state == DownloadInfo.STATE_ERROR) {
                    audioViewHolder.tvSpeed.setText("下载出错，请重试！");
                }
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // With no payload this is a full bind. Otherwise only the first payload is read: it is
            // the CacheItem sent with the change, and only speed and progress (STATE_DOWNLOAD) or
            // the error text (STATE_ERROR) are updated.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // The holder type is chosen from the payload item's mediaType, which matches the
                // rule in getItemViewType, so the cast fits the holder built for that row.
                CacheItem item = (CacheItem) payloads.get(0);
                if (item != null) {
                    if (item.state == DownloadInfo.STATE_DOWNLOAD) {
                        int kbPerSecond = (int) (item.speed / 1024.0f);
                        float mbPerSecond = kbPerSecond >= 1024 ?
                                new BigDecimal(kbPerSecond / 1024.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
                                : -1f;
                        String str;
                        if (mbPerSecond == -1f) {
                            str = kbPerSecond + "KB/s";
                        } else {
                            str = mbPerSecond + "MB/s";
                        }
                        if ("video".equals(item.mediaType)) {
                            VideoViewHolder videoHolder = (VideoViewHolder) holder;
                            videoHolder.tvSpeed.setText(str);
                            videoHolder.progressBar.setProgress(item.progress);
                        } else {
                            AudioViewHolder audioHolder = (AudioViewHolder) holder;
                            audioHolder.tvSpeed.setText(str);
                            audioHolder.progressBar.setProgress(item.progress);
                        }
                    } else if (item.state == DownloadInfo.STATE_ERROR) {
                        if ("video".equals(item.mediaType)) {
                            VideoViewHolder videoHolder = (VideoViewHolder) holder;
                            videoHolder.tvSpeed.setText("下载出错，请重试！");
                        } else {
                            AudioViewHolder audioHolder = (AudioViewHolder) holder;
                            audioHolder.tvSpeed.setText("下载出错，请重试！");
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero while items is still null, before setupRecyclerView has created it.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if ("video".equals(items.get(position).mediaType)) {
                return 1;
            }
            return 2;
        }
    }

    /**
     * Views in a video row, looked up once per holder. The audio layout uses the same view ids.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        ProgressBar progressBar;
        TextView tvTitle;
        TextView tvSpeed;
        TextView tvCacheDelete;
        ImageView ivCacheState;
        TextView tvItemSize;

        VideoViewHolder(View view) {
            super(view);
            this.ivThumb = (ImageView) view.findViewById(R.id.ivThumbItem);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressItem);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitleItem);
            this.tvCacheDelete = (TextView) view.findViewById(R.id.tvCacheDeleteItem);
            this.tvSpeed = (TextView) view.findViewById(R.id.tvSpeedItem);
            this.ivCacheState = (ImageView) view.findViewById(R.id.ivCacheState);
            this.tvItemSize = (TextView) view.findViewById(R.id.tvItemSize);
        }
    }

    /**
     * Same fields and view ids as VideoViewHolder, but it is kept as a separate type so the
     * adapter casts by view type.
     */
    private class AudioViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        ProgressBar progressBar;
        TextView tvTitle;
        TextView tvCacheDelete;
        TextView tvSpeed;
        ImageView ivCacheState;
        TextView tvItemSize;

        AudioViewHolder(View view) {
            super(view);
            this.ivThumb = (ImageView) view.findViewById(R.id.ivThumbItem);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressItem);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitleItem);
            this.tvCacheDelete = (TextView) view.findViewById(R.id.tvCacheDeleteItem);
            this.tvSpeed = (TextView) view.findViewById(R.id.tvSpeedItem);
            this.ivCacheState = (ImageView) view.findViewById(R.id.ivCacheState);
            this.tvItemSize = (TextView) view.findViewById(R.id.tvItemSize);
        }
    }
}
