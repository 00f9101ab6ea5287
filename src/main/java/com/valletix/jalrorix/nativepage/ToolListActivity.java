/*
 * Shows the tool catalog as a list of sections: the first holds the user's chosen tools and the
 * rest hold every tool by category. An edit mode lets the user pick exactly four chosen tools.
 * Loading shows a cached copy of the catalog, refreshes it from the server, and then rebuilds the
 * first section from the ids stored for the current user with applySavedOrder. Editing sets the
 * edit flag on every item and tracks filled slots with a SelectionCounter. On confirm it posts the
 * new list on the EventBus, reports it to the server and stores its ids, while taps outside edit
 * mode post the tool's action.
 */
package com.valletix.jalrorix.nativepage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.event.ActionData;
import com.valletix.jalrorix.event.ToolItemListEvent;
import com.valletix.jalrorix.nativepage.adapter.ToolItemViewBinder;
import com.valletix.jalrorix.nativepage.adapter.ToolSection1Adapter;
import com.valletix.jalrorix.nativepage.adapter.ToolSection2Adapter;
import com.valletix.jalrorix.nativepage.model.ToolCatalog;
import com.valletix.jalrorix.nativepage.model.ToolItemInfo;
import com.valletix.jalrorix.nativepage.view.LoadStateView;
import com.valletix.jalrorix.utils.AppUtils;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.Linker;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

public class ToolListActivity extends ToolbarActivity implements ToolItemViewBinder.ToolItemListener {

    @BindView(R.id.root)
    ViewGroup rootView;
    @BindView(R.id.tool_list)
    RecyclerView mTool_recyclerView;
    /**
     * Backs the adapter. showTools appends to it, so cancelEdit clears it before reloading to
     * avoid duplicated sections.
     */
    private MultiTypeAdapter adapter;
    private Items items;
    private Disposable loadDisposable;
    private Disposable requestDisposable;
    private LoadStateView loadingView;
    /**
     * Set in loadTools; the same string is both the request URL and the key of the cache file.
     */
    private String toolsCachePath;
    /**
     * Created anew by enterEditMode and used by onItemClick, onItemAction and confirmEdit, so
     * those paths expect edit mode to have been entered.
     */
    private SelectionCounter selectionCounter;
    private int themeColor;

    /**
     * Tracks how many of the fixed number of selected-tool slots are filled while editing.
     */
    public static class SelectionCounter {
        private int capacity;
        /**
         * Starts at capacity. releaseSlot lowers it and takeSlot raises it, never above capacity,
         * so it counts filled slots: with capacity 4, two releases give 2, two takes bring it back
         * to 4, and a third take returns false.
         */
        private int remaining;

        SelectionCounter(int capacity) {
            this.capacity = capacity;
            this.remaining = capacity;
        }

        void releaseSlot() {
            remaining--;
        }

        boolean takeSlot() {
            if (remaining >= capacity)
                return false;
            remaining ++;
            return true;
        }

        /**
         * True once every slot is filled again, which confirmEdit requires before saving.
         */
        boolean isComplete() {
            return remaining == capacity;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_page_activity_tool_list);
        setTitle("全部工具");
        themeColor = getResources().getColor(R.color.theme_color);
        showMenuTextColored("编辑 +", themeColor, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        // Binding must come before initRecyclerView, which uses the bound views. initRecyclerView
        // must come before loadTools, which needs the adapter and the loading view.
        ButterKnife.bind(this);
        initRecyclerView();
        showEditGuide();
        loadTools();
    }

    private TextView guideTip;
    private boolean guideShowing;
    private Disposable guideTimer;
    private void showEditGuide() {
        // The flag is written before the tip is shown, so the guide appears at most once for this
        // preference store, even if the activity closes before the tip hides.
        boolean shown = PrefUtils.getBoolean(this, "guide_tool_eidt", false);
        if (shown)
            return;
        PrefUtils.putBoolean(this, "guide_tool_eidt", true);
        guideTip = new TextView(this);
        guideTip.setText(R.string.guide_tip_tool_edit);
        guideTip.setTextColor(Color.WHITE);
        guideTip.setGravity(Gravity.CENTER);
        guideTip.getPaint().setFakeBoldText(true);
        guideTip.setBackgroundResource(R.drawable.guide_tip_tool_edit);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                CommonUtils.dpToPx(this, 65)
        );
        params.gravity = Gravity.END;
        // Places the tip just below the status bar and action bar, overlapping them by 10dp.
        params.topMargin = CommonUtils.getStatusBarHeight(this) + CommonUtils.getActionBarHeight(this) - CommonUtils.dpToPx(this, 10);
        ((FrameLayout) getWindow().getDecorView()).addView(guideTip, params);
        guideShowing = true;
        AppUtils.pulseView(guideTip);

        // Hides the tip after three seconds on the main thread, unless hideEditGuide ran first and
        // disposed this timer.
        guideTimer = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        hideEditGuide();
                    }
                });
    }

    private void hideEditGuide() {
        // guideShowing makes repeated calls from the timer, enterEditMode and onDestroy do nothing
        // after the first.
        if (guideShowing) {
            ((FrameLayout) getWindow().getDecorView()).removeView(guideTip);
            guideShowing = false;
            if (guideTimer != null && !guideTimer.isDisposed())
                guideTimer.dispose();
        }
    }

    private void initRecyclerView() {
        mTool_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTool_recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        // First category is the selected-tools section, the rest are regular sections
        adapter.register(ToolCatalog.ToolCategory.class)
                .to(new ToolSection1Adapter(this),
                        new ToolSection2Adapter(this))
                .withLinker(new Linker<ToolCatalog.ToolCategory>() {
                    @Override
                    public int index(int position, @NonNull ToolCatalog.ToolCategory item) {
                        return position == 0 ? 0 : 1;
                    }
                });
        mTool_recyclerView.setAdapter(adapter);
        items = new Items();

        loadingView = new LoadStateView(this, rootView);
        // Retry clears the error view and runs the whole load again, cache first.
        loadingView.setRetryListener(new LoadStateView.RetryListener() {
            @Override
            public void onRetry() {
                loadingView.hideError();
                loadTools();
            }
        });
    }

    private void loadTools() {
        toolsCachePath = AppUtils.getHttpBaseUrl(this) + "/appnative/tools";
        final File cacheFile = FileUtils.getCacheFile(ToolListActivity.this, toolsCachePath);
        if (cacheFile.exists()) {
            // The cache file is read and parsed on the io scheduler; applySavedOrder and showTools
            // then run on the main thread.
            loadDisposable = Observable.create(new ObservableOnSubscribe<List<ToolCatalog.ToolCategory>>() {
                @Override
                public void subscribe(ObservableEmitter<List<ToolCatalog.ToolCategory>> emitter) throws Exception {
                    String json = FileUtils.readFile(cacheFile, "utf-8");
                    emitter.onNext(new Gson().fromJson(json, ToolCatalog.class).data);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<ToolCatalog.ToolCategory>>() {
                        @Override
                        public void accept(List<ToolCatalog.ToolCategory> tools) throws Exception {
                            tools = applySavedOrder(tools);
                            showTools(tools);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A bad or unreadable cache is logged, and the network request is
                            // restarted so its result is shown.
                            Logger2.e(throwable.getMessage());
                            if (requestDisposable != null && !requestDisposable.isDisposed())
                                requestDisposable.dispose();
                            refreshTools(true);
                        }
                    });
        }
        // Without a cache the network result is shown, otherwise it only refreshes the cache
        refreshTools(!cacheFile.exists());
    }

    private void refreshTools(final boolean showLoading) {
        // The request uses the same path that names the cache file, so a successful response
        // replaces what the next loadTools reads.
        requestDisposable = ApiFactory.createDefaultService(this)
                .fetchJson(toolsCachePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (showLoading)
                            loadingView.showLoading();
                    }
                })
                .doOnNext(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        File cacheFile = FileUtils.getCacheFile(ToolListActivity.this, toolsCachePath);
                        FileUtils.writeFile(jsonObject.toString(), cacheFile, "utf-8");
                    }
                })
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        // With showLoading false the response only updated the cache, and the list
                        // already shown from the cache stays as it is.
                        if (showLoading) {
                            loadingView.hideLoading();
                            ToolCatalog catalog = new Gson().fromJson(jsonObject, ToolCatalog.class);
                            List<ToolCatalog.ToolCategory> tools = catalog.data;
                            tools = applySavedOrder(tools);
                            showTools(tools);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.e(throwable.getMessage());
                        if (showLoading) {
                            loadingView.hideLoading();
                            // An IOException shows the network error state; any other failure,
                            // such as a parse error, shows the no-data state.
                            if (throwable instanceof IOException)
                                loadingView.showNetworkError();
                            else
                                loadingView.showNoData();
                        }
                    }
                });
    }

    /**
     * Expects index 0 to be the chosen section and later indices the categories; the list is
     * changed in place and returned.
     */
    private List<ToolCatalog.ToolCategory> applySavedOrder(List<ToolCatalog.ToolCategory> tools) {
        String savedIds = getSavedToolIds();
        if (!TextUtils.isEmpty(savedIds)) {
            // Rebuild the selected section from the saved tool ids
            List<ToolItemInfo> selectedTools = tools.get(0).list;
            selectedTools.clear();
            // Clears the displayed mark on all category items, so only the saved ids end up
            // marked.
            for (int i = 1; i < tools.size(); i++) {
                List<ToolItemInfo> categoryTools = tools.get(i).list;
                for (ToolItemInfo item : categoryTools) {
                    if (item.display == 1)
                        item.display = 0;
                }
            }
            String[] toolIds = savedIds.split(",");
            // Each saved id takes the first matching item in the earliest category that holds it,
            // and ids with no match are skipped. For saved ids "b,a", the section becomes item b,
            // then item a.
            for (String toolId : toolIds) {
                for (int i = 1; i < tools.size(); i++) {
                    boolean found = false;
                    List<ToolItemInfo> categoryTools = tools.get(i).list;
                    for (ToolItemInfo item : categoryTools) {
                        if (TextUtils.equals(toolId, item.id)) {
                            item.display = 1;
                            selectedTools.add(item);
                            found = true;
                            break;
                        }
                    }
                    if (found)
                        break;
                }
            }
        }
        else {
            // Replace the selected entries with the matching instances from the other sections
            List<ToolItemInfo> selectedTools = tools.get(0).list;
            // Swapping in the category's own instance makes both sections share one object, so
            // later changes to display or edit, and the indexOf in removeSelectedTool, act on the
            // same item. Entries with no match stay as they are.
            for (int selectedIndex = 0; selectedIndex < selectedTools.size(); selectedIndex++) {
                boolean found = false;
                for (int i = 1; i < tools.size(); i++) {
                    List<ToolItemInfo> categoryTools = tools.get(i).list;
                    for (ToolItemInfo item : categoryTools) {
                        if (TextUtils.equals(selectedTools.get(selectedIndex).id, item.id)) {
                            selectedTools.set(selectedIndex, item);
                            found = true;
                            break;
                        }
                    }
                    if (found)
                        break;
                }
            }
        }
        return tools;
    }

    private void showTools(List<ToolCatalog.ToolCategory> tools) {
        // Appends rather than replaces, so it relies on items being empty beforehand.
        items.addAll(tools);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private String getSavedToolIds() {
        // The key is the current user's id followed by toolitem, so each user has a separate
        // comma-separated id list, written by save.
        return PrefUtils.getString(this, CommonUtils.getUserId(this) + "toolitem", "");
    }

    @Override
    public void onItemClick(ToolItemInfo tool) {
        // In edit mode a tap frees the tool's slot and removes it from the chosen section;
        // otherwise the tool's action is posted.
        if (tool.edit == 1) {
            selectionCounter.releaseSlot();
            removeSelectedTool(tool);
        }
        else {
            openAction(tool.action.toString());
        }
    }
    @Override
    public void onItemAction(ToolItemInfo tool) {
        // In edit mode this toggles the tool. A chosen tool is removed, and an unchosen one takes
        // a free slot if the counter allows, otherwise a toast is shown.
        if (tool.edit == 1) {
            if (tool.display == 1) {
                selectionCounter.releaseSlot();
                removeSelectedTool(tool);
            }
            else {
                if (selectionCounter.takeSlot()) {
                    placeToolInEmptySlot(tool);
                }
                else {
                    toast("最多只能自定义4个学习工具");
                }
            }
        }
        else {
            openAction(tool.action.toString());
        }
    }

    /**
     * Hands the action string to whichever EventBus subscriber handles ActionData.
     */
    private void openAction(String action) {
        ActionData actionData = new ActionData();
        actionData.action = action;
        EventBus.getDefault().post(actionData);
    }

    private void removeSelectedTool(ToolItemInfo tool) {
        ToolCatalog.ToolCategory selectedCategory = (ToolCatalog.ToolCategory) items.get(0);
        List<ToolItemInfo> selectedList = selectedCategory.list;
        // The index is read before removal so the placeholder lands in the same position, keeping
        // the section's length and the order of the other tools.
        int index = selectedList.indexOf(tool);
        selectedList.remove(tool);
        // Keep an empty placeholder in the freed slot
        selectedList.add(index, new ToolItemInfo());
        tool.display = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * The first entry with an empty or null id is treated as a placeholder, such as one left by
     * removeSelectedTool or enterEditMode.
     */
    private void placeToolInEmptySlot(ToolItemInfo tool) {
        tool.display = 1;
        ToolCatalog.ToolCategory selectedCategory = (ToolCatalog.ToolCategory) items.get(0);
        List<ToolItemInfo> selectedList = selectedCategory.list;
        for (int i = 0; i < selectedList.size(); i++) {
            ToolItemInfo toolItemInfo = selectedList.get(i);
            if (TextUtils.isEmpty(toolItemInfo.id)) {
                selectedList.set(i, tool);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void enterEditMode() {
        hideEditGuide();
        // Before any catalog has loaded there is nothing to edit, so the menu tap is ignored.
        if (items.size() == 0)
            return;
        // A new counter each time. Missing slots get placeholders and count as free.
        selectionCounter = new SelectionCounter(4);
        List<ToolItemInfo> selectedSlots = ((ToolCatalog.ToolCategory) items.get(0)).list;
        // For example, a saved list of three ids gives three entries. One placeholder is added and
        // the counter drops to 3, so one more tool must be picked before confirming.
        while (selectedSlots.size() < 4) {
            selectedSlots.add(new ToolItemInfo());
            selectionCounter.releaseSlot();
        }
        // Every item in every section is flagged, which onItemClick and onItemAction check to
        // choose between editing and posting the action.
        for (ToolCatalog.ToolCategory category : (Iterable<ToolCatalog.ToolCategory>) (Iterable) items) {
            List<ToolItemInfo> list = category.list;
            for (ToolItemInfo item : list) {
                item.edit = 1;
            }
        }
        adapter.notifyDataSetChanged();
        // The toolbar switches to confirm and cancel menu items, with the back button hidden until
        // the edit ends.
        showMenuTextColored("完成", themeColor, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEdit();
            }
        });
        hideBackButton();
        showLeftMenuTextColored("取消", themeColor, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        });
    }

    /**
     * Discards the edits by clearing items and loading the catalog again, which reapplies the last
     * saved order.
     */
    private void cancelEdit() {
        showBackButton();
        hideLeftMenu();
        showMenuTextColored("编辑 +", themeColor, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        items.clear();
        loadTools();
    }

    public void confirmEdit() {
        // Only a full set of four chosen tools is accepted; otherwise a toast asks for four.
        if (selectionCounter.isComplete()) {
            List<ToolItemInfo> selectedTools = ((ToolCatalog.ToolCategory) items.get(0)).list;
            EventBus.getDefault().post(new ToolItemListEvent(selectedTools));
            reportTools(selectedTools);
            save(selectedTools);
            finishEditMode();
            toast("编辑完成");
        }
        else {
            toast("请选择4个学习工具");
        }
    }

    private void finishEditMode() {
        showBackButton();
        hideLeftMenu();
        showMenuTextColored("编辑 +", themeColor, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        // Clears the edit flag everywhere, so taps post actions again.
        for (ToolCatalog.ToolCategory category : (Iterable<ToolCatalog.ToolCategory>) (Iterable) items) {
            List<ToolItemInfo> list = category.list;
            for (ToolItemInfo item : list) {
                item.edit = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void reportTools(List<ToolItemInfo> tools) {
        String url = AppUtils.getHttpBaseUrl(this) + "/appnative/report_tools";
        JsonObject params = new JsonObject();
        // The chosen tools are serialized with Gson and sent as a JSON array under tools; the
        // result is only logged.
        String toolsJson = new Gson().toJson(tools);
        params.add("tools", new JsonParser().parse(toolsJson).getAsJsonArray());
        ApiFactory.createDefaultService(this)
                .postJson(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        Logger2.e("ToolListActivity", "report success: "+jsonElement.toString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.e("ToolListActivity", "report fail: "+throwable.getMessage());
                    }
                });
    }

    private void save(List<ToolItemInfo> tools) {
        StringBuilder builder = new StringBuilder();
        for (ToolItemInfo tool : tools) {
            builder.append(tool.id).append(",");
        }
        // Drops the trailing comma, so ids a and b are stored as a,b.
        int len = builder.length();
        builder.delete(len-1, len);
        String s = builder.toString();
        PrefUtils.putString(this, CommonUtils.getUserId(this) + "toolitem", s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops pending cache reads and requests from touching views after destroy;
        // hideEditGuide also removes the tip and its timer.
        if (loadDisposable != null && !loadDisposable.isDisposed())
            loadDisposable.dispose();
        if (requestDisposable != null && !requestDisposable.isDisposed())
            requestDisposable.dispose();
        hideEditGuide();
    }
}
