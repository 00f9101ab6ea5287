/*
 * Shows the offline cache screen: an optional first row summarizing unfinished downloads, then one
 * row per parent group of completed items, with a bar comparing cached bytes against free storage.
 * On every resume, refreshList rebuilds the lists and counters from the entities that CacheManager
 * stores. Broadcasts about the current download update the caching row in place, and a finished
 * download passes through the handler to join its group. Edit mode, opened from the toolbar icon,
 * snapshots and cancels the running downloads, lets rows be selected and deleted, and then starts
 * the snapshot again. Whenever the caching row is present, a row position maps to parentIds at
 * that position minus one.
 */
package com.valletix.jalrorix.weikecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.valletix.jalrorix.view.HorizontalRecyclerView;
import com.jalrorix.util.NetworkUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Screen state lives in the fields below, and several methods read it directly, so a change to one
 * counter affects the row count, the view types and the selection arithmetic together.
 */
public class OfflineCacheActivity extends ToolbarActivity {
    @BindView(R.id.rvCache)
    HorizontalRecyclerView rvCache;
    @BindView(R.id.tvCacheSize)
    TextView tvCacheSize;
    @BindView(R.id.pbCacheSize)
    ProgressBar pbCacheSize;
    @BindView(R.id.llBottomEdit)
    LinearLayout llBottomEdit;
    @BindView(R.id.tvDeleteAll)
    TextView tvDeleteAll;
    @BindView(R.id.tvSelectAll)
    TextView tvSelectAll;
    @BindView(R.id.llNoData)
    LinearLayout llNoData;
    @BindView(R.id.ivNoData)
    ImageView ivNoData;
    /**
     * Counts stored entities that are not in STATE_SUCCESS. Any nonzero value puts the caching row
     * at adapter position 0 and shifts every group row down by one.
     */
    private int cachingCount = 0;
    /**
     * Completed items grouped by parentid. Each list keeps at most one item per itemid, because
     * addToCache skips duplicates.
     */
    private HashMap<String, List<CacheItem>> cacheGroups;
    private CacheAdapter adapter;
    /**
     * Parent ids in first-seen order. The group rows follow this order, not the iteration order of
     * the HashMap.
     */
    private List<String> parentIds;
    private long cacheBytes;
    /**
     * 1 means edit mode (selection icons and bottom bar shown). 2 means normal browsing, where a
     * click opens a detail screen.
     */
    private int mode = 2;
    /**
     * Holds adapter positions, not group indexes, so position 0 is the caching row whenever
     * cachingCount is nonzero.
     */
    private List<Integer> selectedPositions;
    /**
     * 3 means everything is selected and 4 means it is not. In state 3 the binders mark every row
     * as selected no matter what selectedPositions holds.
     */
    private int selectState = 4;
    private String speedText;
    /**
     * Copy of CacheManager.downloadInfos taken when edit mode opens. restoreDownloads uses it to
     * start those downloads again after edit mode ends.
     */
    private List<DownloadInfo> downloadList;
    private boolean allPaused;
    /**
     * Created on the first download broadcast and reused after that. It carries the title, speed
     * and progress shown in the caching row.
     */
    private CacheItem currentDownload;
    /**
     * Created on the UI thread, so handleMessage runs there and can touch the adapter and views.
     * Only what == 3 is handled: a download the receiver has already stored as STATE_SUCCESS.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    //下载完成，加入已缓存列表
                    CacheItem cacheItem = (CacheItem) msg.obj;
                    addToCache(cacheItem);
                    // One unfinished item became finished. The count is clamped at zero so that a
                    // stray message cannot push it negative.
                    cachingCount--;
                    if (cachingCount <= 0) {
                        cachingCount = 0;
                    }
                    if (cachingCount > 0) {//还有未完成的缓存
                        if (CacheManager.getInstance().downloadInfos.size() == 0) {//没有正在下载的任务
                            allPaused = true;
                        }
                    }
                    // Only bytes of a file that exists on disk are added, which matches how
                    // refreshList and computeCacheSize total the cache.
                    File f = new File(cacheItem.filePath);
                    if (f.exists())
                        cacheBytes += f.length();
                    updateCacheSizeView();
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_cache);
        // Below Lollipop, the status bar is made translucent and tinted through
        // SystemBarTintManager. On Lollipop and later, the inherited statusbarColor is set
        // directly on the window.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(statusbarColor);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(statusbarColor);
        }
        setDarkStatusIcon(true);
        ButterKnife.bind(this);
        cacheGroups = new HashMap<>();
        parentIds = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        adapter = new CacheAdapter();
        rvCache.setAdapter(adapter);
        rvCache.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvCache.setOnItemClickListener(itemClickListener);
        // Only the size bar is filled here. The lists are built by refreshList in onResume, which
        // runs after onCreate.
        computeCacheSize();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valletix.jalrorix.action_cache_download");
        filter.addAction("com.valletix.jalrorix.action_cache_all_paused");
        // The two custom actions arrive through LocalBroadcastManager. The same receiver is also
        // registered with the system below, and onDestroy unregisters it from both.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
        // Network changes come from the system, not through the local manager.
        registerReceiver(downloadReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setTitle("离线缓存");
        showMenuIcon(R.drawable.ic_cache_delete, editListener);

    }

    /**
     * Free bytes on external storage are the available blocks times the block size, multiplied as
     * longs. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000, which is larger than
     * an int can hold.
     */
    private long getAvailableBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Rebuilds every list and counter from the stored entities. Only STATE_SUCCESS items become groups;
     * every other state counts toward the caching row. Bytes of completed files that no longer
     * exist on disk are left out.
     */
    private void refreshList() {
        // Every counter and collection is cleared first, so that calling this again on resume or
        // after a delete does not double-count.
        cachingCount = 0;
        cacheGroups.clear();
        parentIds.clear();
        cacheBytes = 0;
        List<CacheItem> list = CacheManager.getInstance().loadAllCacheEntities(this);
        if (list != null) {
            boolean isAllPaused = true;
            for (CacheItem item : list) {
                if (item.state != DownloadInfo.STATE_SUCCESS) {
                    cachingCount++;
                    // STATE_WAIT and STATE_DOWNLOAD count as active. If none is active, or
                    // CacheManager holds no task, the row shows as all paused.
                    if (item.state == DownloadInfo.STATE_DOWNLOAD || item.state == DownloadInfo.STATE_WAIT) {
                        allPaused = false;
                        isAllPaused = false;
                    }
                } else {
                    addToCache(item);
                    File f = new File(item.filePath);
                    if (f.exists())
                        cacheBytes += f.length();
                }
            }
            if (isAllPaused || CacheManager.getInstance().downloadInfos.size() == 0) {
                allPaused = true;
            }
        }
        updateCacheSizeView();
        adapter.notifyDataSetChanged();
        // The empty view is shown only while there is neither a caching row nor any group.
        if (cachingCount == 0 && cacheGroups.size() == 0) {
            llNoData.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.common_nodata_gif).into(ivNoData);
        } else {
            llNoData.setVisibility(View.GONE);
        }
    }

    private void computeCacheSize() {
        cacheBytes = 0;
        List<CacheItem> list = CacheManager.getInstance().loadAllCacheEntities(this);
        if (list != null) {
            for (CacheItem item : list) {
                if (item.state == DownloadInfo.STATE_SUCCESS) {
                    File f = new File(item.filePath);
                    if (f.exists())
                        cacheBytes += f.length();
                }
            }
        }
        updateCacheSizeView();
    }

    /**
     * Sets the bar's maximum to free plus cached megabytes and its progress to the cached
     * megabytes. For example, 2048 MiB free and 300 MiB cached give max 2348 and progress 300.
     */
    private void updateCacheSizeView() {
        long freeSize = getAvailableBytes();
        int total = (int) (freeSize / 1024f / 1024f + cacheBytes / 1024f / 1024f);
        pbCacheSize.setMax(total);
        pbCacheSize.setProgress((int) (cacheBytes / 1024f / 1024f));
        String freeStr = android.text.format.Formatter.formatFileSize(this, freeSize);
        // An empty cache shows the literal "0 MB" instead of the formatter's output for zero.
        String size = cacheBytes == 0 ? "0 MB" : android.text.format.Formatter.formatFileSize(this, cacheBytes);
        String s = "已缓存" + size + "，剩余" + freeStr + "可用";
        tvCacheSize.setText(s);
    }

    /**
     * Selects every adapter position except one. With a caching row and two groups, positions 0 to
     * 2 exist, and excluding 1 leaves [0, 2].
     */
    private void selectAllExcept(int toBeExcluded) {
        selectedPositions.clear();
        int size = cachingCount == 0 ? 0 : 1;
        for (int i = 0; i < cacheGroups.size() + size; i++) {
            if (i == toBeExcluded) continue;

            selectedPositions.add(i);
        }
    }

    /**
     * Puts an item into its parent's group and ignores it if that group already has the same
     * itemid. A parent id is appended to parentIds only the first time it appears, which fixes its
     * row order.
     */
    private void addToCache(CacheItem cacheItem) {
        if (cacheGroups.containsKey(cacheItem.parentid)) {
            List<CacheItem> list = cacheGroups.get(cacheItem.parentid);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    CacheItem item = list.get(i);
                    if (item.itemid.equals(cacheItem.itemid)) {//已经有了
                        return;
                    }
                }
                list.add(cacheItem);
            }
        } else {
            List<CacheItem> group = new ArrayList<>();
            group.add(cacheItem);
            cacheGroups.put(cacheItem.parentid, group);
        }
        if (!parentIds.contains(cacheItem.parentid)) {
            parentIds.add(cacheItem.parentid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so deletions or downloads made on the detail
        // screens appear when the user returns.
        refreshList();
    }

    /**
     * View type 0 is the single caching row (cache_now layout). View type 1 is a completed group
     * row (cache_complete layout).
     */
    private class CacheAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = getLayoutInflater().inflate(R.layout.cache_now, parent, false);
                return new CachingViewHolder(view);
            } else {
                view = getLayoutInflater().inflate(R.layout.cache_complete, parent, false);
                return new CompleteViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                CachingViewHolder cachingHolder = (CachingViewHolder) holder;
                // While all downloads are paused, the row shows a paused label with no title or
                // progress. Otherwise it shows the latest values that the receiver stored in
                // currentDownload.
                if (allPaused) {
                    cachingHolder.speedView.setText("已全部暂停");
                    cachingHolder.titleView.setText("");
                    cachingHolder.progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (currentDownload != null) {
                        cachingHolder.titleView.setText(currentDownload.title);
                        cachingHolder.progressBar.setVisibility(View.VISIBLE);
                        // Speed in bytes per second becomes whole KB/s, and from 1024 KB/s upward
                        // it becomes MB/s rounded half-up to one decimal. For example, 1,536,000
                        // B/s gives 1500 KB, then 1.4648, shown as "1.5MB/s". 512,000 B/s shows as
                        // "500KB/s".
                        int speed = (int) (currentDownload.speed / 1024f);
                        float speedMB = -1;
                        if (speed >= 1024) {
                            float speedmb = speed / 1024f;
                            speedMB = new BigDecimal(speedmb).setScale(1,
                                    BigDecimal.ROUND_HALF_UP).floatValue();
                        }
                        speedText = speedMB == -1 ? speed + "KB/s" : speedMB + "MB/s";
                        cachingHolder.progressBar.setProgress(currentDownload.progress);
                        cachingHolder.speedView.setText(speedText);
                    }
                }
                // Counts from 1 to 98 are shown as they are. 99 and above show as "99+".
                cachingHolder.countView.setText(cachingCount > 0 && cachingCount < 99 ? "" + cachingCount : "99+");
                cachingHolder.stateView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
                if (mode == 1) {
                    // In edit mode the icon is selected when all rows are selected (state 3) or
                    // when this position is in selectedPositions. Otherwise it is unselected.
                    if (selectState == 3) {
                        cachingHolder.stateView.setBackgroundResource(R.drawable.ic_cache_selected);
                    } else {
                        if (selectedPositions == null) {
                            cachingHolder.stateView.setBackgroundResource(R.drawable.ic_cache_unselected);
                        } else {
                            if (selectedPositions.contains(position)) {
                                cachingHolder.stateView.setBackgroundResource(R.drawable.ic_cache_selected);
                            } else {
                                cachingHolder.stateView.setBackgroundResource(R.drawable.ic_cache_unselected);
                            }
                        }
                    }
                }
            } else {
                CompleteViewHolder completeHolder = (CompleteViewHolder) holder;
                List<CacheItem> newList;
                // Without a caching row, a position indexes parentIds directly. With one, it is
                // offset by one. For example, position 2 maps to parentIds.get(1).
                if (cachingCount == 0) {
                    newList = cacheGroups.get(parentIds.get(position));
                } else {
                    newList = cacheGroups.get(parentIds.get(position - 1));
                }
                // The group's first item supplies the parent title, the thumbnail and the media
                // type for the whole row.
                CacheItem cacheItem = newList.get(0);
                completeHolder.titleView.setText(cacheItem.getParenttitle());
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_cache_square)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate();
                Glide.with(OfflineCacheActivity.this).load(cacheItem.parentthumb)
                        .apply(options)
                        .into(completeHolder.thumbView);
                if ("video".equals(cacheItem.mediaType)) {
                    Glide.with(OfflineCacheActivity.this).load(R.drawable.ic_cache_video).into(completeHolder.typeView);
                } else {
                    Glide.with(OfflineCacheActivity.this).load(R.drawable.ic_cache_audio).into(completeHolder.typeView);

                }
                int count = newList.size();
                float cacheSize = 0;
                // Each item's size string must parse as a float. The total is rounded half-up to
                // one decimal, so "12.34" and "5.5" give 17.8 and the row reads "2个视频 17.8M".
                for (int i = 0; i < newList.size(); i++) {
                    cacheSize += Float.parseFloat(newList.get(i).size);
                }
                float size = new BigDecimal(cacheSize).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                String type = "video".equals(cacheItem.mediaType) ? "视频 " : "音频 ";
                String desc = "" + count + "个" + type + size + "M";
                completeHolder.countView.setText(desc);
                completeHolder.stateView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
                if (mode == 1) {
                    if (selectState == 3) {
                        completeHolder.stateView.setBackgroundResource(R.drawable.ic_cache_selected);
                    } else {
                        if (selectedPositions == null) {
                            completeHolder.stateView.setBackgroundResource(R.drawable.ic_cache_unselected);
                        } else {
                            if (selectedPositions.contains(position)) {
                                completeHolder.stateView.setBackgroundResource(R.drawable.ic_cache_selected);
                            } else {
                                completeHolder.stateView.setBackgroundResource(R.drawable.ic_cache_unselected);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (holder instanceof CachingViewHolder) {
                    CachingViewHolder cachingHolder = (CachingViewHolder) holder;
                    CacheItem item = (CacheItem) payloads.get(0);
                    cachingHolder.titleView.setText(item.title);
                    cachingHolder.progressBar.setVisibility(View.VISIBLE);
                    if (item.state == DownloadInfo.STATE_DOWNLOAD) {
                        int speed = (int) (item.speed / 1024f);
                        float speedMB = -1;
                        if (speed >= 1024) {
                            float speedmb = speed / 1024f;
                            speedMB = new BigDecimal(speedmb).setScale(1,
                                    BigDecimal.ROUND_HALF_UP).floatValue();
                        }
                        speedText = speedMB == -1 ? speed + "KB/s" : speedMB + "MB/s";
                        cachingHolder.speedView.setText(speedText);
                    } else if (item.state == DownloadInfo.STATE_ERROR) {
                        String s = item.title + "下载出错";
                        cachingHolder.speedView.setText(s);
                    }
                    cachingHolder.progressBar.setProgress(item.progress);
                    cachingHolder.countView.setText(cachingCount > 0 && cachingCount < 99 ? "" + cachingCount : "99+");
                    cachingHolder.stateView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
                    if (mode == 1) {
                        if (selectState == 3) {
                            cachingHolder.stateView.setBackgroundResource(R.drawable.ic_cache_selected);
                        } else {
                            if (selectedPositions == null) {
                                cachingHolder.stateView.setBackgroundResource(R.drawable.ic_cache_unselected);
                            } else {
                                if (selectedPositions.contains(position)) {
                                    cachingHolder.stateView.setBackgroundResource(R.drawable.ic_cache_selected);
                                } else {
                                    cachingHolder.stateView.setBackgroundResource(R.drawable.ic_cache_unselected);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One row per group plus one caching row if any item is unfinished. For example, 2
            // unfinished items and 3 groups give 4 rows.
            return cacheGroups.size() + (cachingCount == 0 ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the caching row only while cachingCount is nonzero. Every other
            // position is a group row.
            return position == 0 ? (cachingCount == 0 ? 1 : 0) : 1;
        }
    }

    private class CompleteViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        ImageView typeView;
        TextView titleView;
        ImageView stateView;
        TextView countView;

        CompleteViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.ivCacheThumb);
            typeView = (ImageView) itemView.findViewById(R.id.ivCacheType);
            titleView = (TextView) itemView.findViewById(R.id.tvCacheItem);
            countView = (TextView) itemView.findViewById(R.id.tvCompleteCount);
            stateView = (ImageView) itemView.findViewById(R.id.ivCacheState);
        }
    }

    private class CachingViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView speedView;
        ProgressBar progressBar;
        TextView countView;
        ImageView stateView;

        CachingViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvCacheTitle);
            speedView = (TextView) itemView.findViewById(R.id.tvNetSpeed);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            countView = (TextView) itemView.findViewById(R.id.tvCacheCount);
            stateView = (ImageView) itemView.findViewById(R.id.ivCacheState);
        }

    }

    /**
     * Handles taps and swipe-deletes on rows. Both translate adapter positions to parentIds
     * indexes using the same offset as the binder.
     */
    private HorizontalRecyclerView.OnItemActionListener itemClickListener = new HorizontalRecyclerView.OnItemActionListener() {
        @Override
        public void onItemClick(int position) {
            // In browse mode the caching row opens CachingActivity. A group row opens
            // CachedActivity with the group's parent id under "key".
            if (mode == 2) {
                if (cachingCount == 0) {
                    Intent intent = new Intent(OfflineCacheActivity.this, CachedActivity.class);
                    intent.putExtra("key", parentIds.get(position));
                    startActivity(intent);
                } else {
                    if (position == 0) {
                        Intent intent = new Intent(OfflineCacheActivity.this, CachingActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OfflineCacheActivity.this, CachedActivity.class);
                        intent.putExtra("key", parentIds.get(position - 1));
                        startActivity(intent);
                    }
                }
            } else {//编辑模式
                // Tapping while everything is selected leaves select-all mode and explicitly
                // selects every row except the tapped one, because state 3 never filled
                // selectedPositions.
                if (selectState == 3) {//当前已经全选,点击某一个，变成非全选
                    if (selectedPositions.contains(position)) {
                        // Removal goes through indexOf so that it removes the matching position
                        // value. Passing the int directly would call remove(int index) and drop
                        // the wrong entry.
                        selectedPositions.remove(selectedPositions.indexOf(position));
                    }
                    selectState = 4;
                    tvSelectAll.setText("全选");
                    selectAllExcept(position);
                } else {
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove(selectedPositions.indexOf(position));
                    } else {
                        selectedPositions.add(position);
                    }
                    int size = cachingCount == 0 ? 0 : 1;
                    // When the manual selection reaches every row, it is promoted to the
                    // select-all state, and the label changes to its cancel form.
                    if (selectedPositions.size() == cacheGroups.size() + size) {
                        selectState = 3;
                        tvSelectAll.setText("取消全选");
                    }
                }
                adapter.notifyItemChanged(position);
                updateDeleteButton();
            }
        }

        @Override
        public void onDeleteClick(int position) {
            // Deletes the stored entities behind one row. The caching row removes all unfinished
            // entities, and a group row removes its parent's children and drops the group from
            // both collections.
            if (cachingCount == 0) {
                String key = parentIds.get(position);
                CacheManager.getInstance().deleteChildEntities(OfflineCacheActivity.this, key);
                parentIds.remove(position);
                cacheGroups.remove(key);
            } else {
                if (position == 0) {
                    CacheManager.getInstance().deleteUnfinishedEntities(OfflineCacheActivity.this);
                } else {
                    String key = parentIds.get(position - 1);
                    parentIds.remove(position - 1);
                    cacheGroups.remove(key);
                    CacheManager.getInstance().deleteChildEntities(OfflineCacheActivity.this, key);
                }
            }
            // refreshList reloads from storage, so the counters and groups match what was actually
            // deleted before the removal is reported to the adapter.
            refreshList();
            adapter.notifyItemRemoved(position);
        }
    };

    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no rows at all there is nothing to edit, so edit mode is not entered.
            if (cachingCount == 0 && cacheGroups.size() == 0) {
                return;
            }
            if (downloadList == null) {
                downloadList = new ArrayList<>();
            } else {
                downloadList.clear();
            }
            // The current download list is copied before cancelAllDownloads, so the copy still
            // holds the tasks that restoreDownloads starts again later.
            List<DownloadInfo> tempList = CacheManager.getInstance().downloadInfos;
            if (tempList != null && tempList.size() != 0) {
                downloadList.addAll(tempList);
            }
            CacheManager.getInstance().cancelAllDownloads();
            showMenuText("取消", true, cancelEditListener);
            mode = 1;
            rvCache.snapClose();
            llBottomEdit.setVisibility(View.VISIBLE);
            rvCache.setEditable(false);
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener cancelEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showMenuIcon(R.drawable.ic_cache_delete, editListener);
            resetEditMode();
            restoreDownloads();
        }
    };

    /**
     * Returns to browse mode. It clears the selection, restores the bottom bar labels and greys
     * out the delete button, without touching downloads.
     */
    private void resetEditMode() {
        mode = 2;
        llBottomEdit.setVisibility(View.GONE);
        if (selectedPositions != null) selectedPositions.clear();
        selectState = 4;
        tvDeleteAll.setText("删除");
        tvDeleteAll.setTextColor(Color.parseColor("#a3deff"));
        tvSelectAll.setText("全选");
        rvCache.setEditable(true);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tvSelectAll)
    void selectAll() {
        // Leaving select-all also clears the manual selection. Entering it leaves
        // selectedPositions as it was, because the binders and the delete logic look at
        // selectState first.
        if (selectState == 3) {
            selectState = 4;
            tvSelectAll.setText("全选");
            selectedPositions.clear();
        } else {
            selectState = 3;
            tvSelectAll.setText("取消全选");
        }
        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tvDeleteAll)
    void bottomDelete() {
        // With everything selected, all finished and unfinished entities are deleted through
        // CacheManager, the group map is emptied, and the download snapshot is cleared so that
        // nothing is restarted afterwards.
        if (selectState == 3) {
            if (cachingCount != 0) {
                cachingCount = 0;
                CacheManager.getInstance().cancelAllDownloads();
            }
            CacheManager.getInstance().deleteFinishedEntities(OfflineCacheActivity.this);
            CacheManager.getInstance().deleteUnfinishedEntities(OfflineCacheActivity.this);
            cacheGroups.clear();
            downloadList.clear();
            selectState = 4;
            mode = 2;
        } else {
            if (selectedPositions.size() == 0) {
                return;
            }
            // Positions are processed from highest to lowest, so removing an entry from parentIds
            // does not shift the indexes still waiting. For example, for [1, 3], index 3 is
            // removed before index 1.
            Collections.sort(selectedPositions);
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                if (cachingCount == 0) {
                    int position = selectedPositions.get(i);
                    String key = parentIds.get(position);
                    cacheGroups.remove(key);
                    parentIds.remove(position);
                    CacheManager.getInstance().deleteChildEntities(OfflineCacheActivity.this, key);
                } else {
                    int position = selectedPositions.get(i);
                    // Selecting the caching row cancels the downloads, deletes every unfinished
                    // entity and empties the snapshot, so restoreDownloads does not start them
                    // again.
                    if (position == 0) {
                        cachingCount = 0;
                        downloadList.clear();
                        CacheManager.getInstance().cancelAllDownloads();
                        CacheManager.getInstance().deleteUnfinishedEntities(OfflineCacheActivity.this);
                    } else {
                        String key = parentIds.get(position - 1);
                        cacheGroups.remove(key);
                        parentIds.remove(position - 1);
                        CacheManager.getInstance().deleteChildEntities(OfflineCacheActivity.this, key);
                    }
                }
            }
        }
        // The list is reloaded from storage first, then edit mode is closed, and only then are the
        // surviving snapshot downloads started again.
        refreshList();
        showMenuIcon(R.drawable.ic_cache_delete, editListener);
        resetEditMode();
        restoreDownloads();
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties CacheManager's task list and calls startDownload for each snapshot entry using its
     * url, key, name and file path. It does nothing when no snapshot was taken or the snapshot is
     * empty.
     */
    private void restoreDownloads() {
        if (downloadList != null && downloadList.size() > 0) {
            CacheManager.getInstance().downloadInfos.clear();
            for (int i = 0; i < downloadList.size(); i++) {
                DownloadInfo downloadInfo = downloadList.get(i);
                CacheManager.getInstance().startDownload(OfflineCacheActivity.this,
                        downloadInfo.url, downloadInfo.key, downloadInfo.name, downloadInfo.filePath);
            }
        }
    }

    private void updateDeleteButton() {
        if (selectState == 3) {
            // In select-all mode the delete count is the number of stored finished entities plus
            // cachingCount. For example, 7 finished and 2 unfinished show "删除(9)".
            List<CacheItem> finishedEntities = CacheManager.getInstance().loadFinishedEntities(this);
            int count = finishedEntities.size();
            if (cachingCount == 0) {
                if (cacheGroups.size() != 0) {
                    String s = "删除(" + count + ")";
                    tvDeleteAll.setText(s);
                    tvDeleteAll.setTextColor(Color.parseColor("#00b9ff"));
                }
            } else {
                String s = "删除(" + (count + cachingCount) + ")";
                tvDeleteAll.setText(s);
                tvDeleteAll.setTextColor(Color.parseColor("#00b9ff"));
            }
            tvSelectAll.setText("取消全选");
        } else {
            tvSelectAll.setText("全选");
            if (selectedPositions.size() == 0) {
                tvDeleteAll.setText("删除");
                tvDeleteAll.setTextColor(Color.parseColor("#a3deff"));
            } else {
                // Sums the items behind each selected row: cachingCount for the caching row and
                // the group size for a group. For example, a caching row with 2 items plus a group
                // of 3 gives "删除(5)".
                int deleteCount = 0;
                for (int j = 0; j < selectedPositions.size(); j++) {
                    if (cachingCount == 0) {
                        int position = selectedPositions.get(j);
                        String key = parentIds.get(position);
                        deleteCount += cacheGroups.get(key).size();
                    } else {
                        int position = selectedPositions.get(j);
                        if (position == 0) {
                            deleteCount += cachingCount;
                        } else {
                            String key = parentIds.get(position - 1);
                            deleteCount += cacheGroups.get(key).size();
                        }
                    }
                }
                String s = "删除(" + deleteCount + ")";
                tvDeleteAll.setText(s);
                tvDeleteAll.setTextColor(Color.parseColor("#00b9ff"));

            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Routes three actions: download progress for the caching row, the all-paused notice,
            // and system connectivity changes.
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.valletix.jalrorix.action_cache_download"://刷新当前下载任务的信息
                        DownloadInfo downloadInfo = intent.getParcelableExtra("downloadInfo");
                        if (currentDownload == null) {
                            currentDownload = new CacheItem();
                        }
                        // Finished: close any swiped row, clear the shown progress, store the
                        // entity as STATE_SUCCESS, then let the handler move it into the completed
                        // groups.
                        if (DownloadInfo.STATE_SUCCESS == downloadInfo.state) {//下载完成
                            rvCache.snapClose();
                            currentDownload.state = DownloadInfo.STATE_SUCCESS;
                            currentDownload.title = "";
                            currentDownload.speed = 0;
                            currentDownload.progress = 0;
                            CacheItem cacheEntity = CacheManager.getInstance().getCacheEntity(context, downloadInfo.key);
                            cacheEntity.state = DownloadInfo.STATE_SUCCESS;
                            cacheEntity.progress = 0;
                            CacheManager.getInstance().updateCacheEntity(context, cacheEntity);
                            Message message = Message.obtain();
                            message.what = 3;
                            message.obj = cacheEntity;
                            handler.sendMessage(message);
                        } else if (DownloadInfo.STATE_DOWNLOAD == downloadInfo.state) {
                            allPaused = false;
                            currentDownload.state = DownloadInfo.STATE_DOWNLOAD;
                            currentDownload.progress = downloadInfo.progress;
                            currentDownload.itemid = downloadInfo.key;
                            currentDownload.title = downloadInfo.name;
                            currentDownload.speed = downloadInfo.speed;
                            // A payload bind is requested only while the caching row exists.
                            // Without it, position 0 would be a group row.
                            if (cachingCount != 0)
                                adapter.notifyItemChanged(0, currentDownload);
                        } else if (DownloadInfo.STATE_ERROR == downloadInfo.state) {
                            currentDownload.state = DownloadInfo.STATE_ERROR;
                            currentDownload.title = downloadInfo.name;
                            if (cachingCount != 0)
                                adapter.notifyItemChanged(0, currentDownload);
                        }
                        break;
                    case "com.valletix.jalrorix.action_cache_all_paused"://全部暂停
                        // A full rebind is needed because the paused state changes the title,
                        // speed text and progress visibility of the caching row.
                        allPaused = true;
                        adapter.notifyDataSetChanged();
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION://网络变化了
                        String net = NetworkUtils.getNetworkType(OfflineCacheActivity.this);
                        // On a 2G, 3G or 4G connection, a toast is shown only when a download is
                        // known and not everything is paused.
                        if ("2G".equals(net) || "3G".equals(net) || "4G".equals(net)) {//移动网络
                            if (!allPaused && currentDownload != null) {
                                toast("当前为移动网络，请手动开始下载");
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Leaving the screen while in edit mode starts the cancelled downloads again, so closing
        // it does not leave them stopped.
        if (mode == 1) {
            restoreDownloads();
        }
        super.onDestroy();
        // Pending handler messages are dropped, and the receiver is unregistered from both the
        // local and the system registrations made in onCreate.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        unregisterReceiver(downloadReceiver);
    }

}
