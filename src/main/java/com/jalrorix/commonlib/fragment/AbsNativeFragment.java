/*
 * loadData, loadPartialData and loadCachedData each build an Observable that ends in parseItems
 * and hand it to subscribeItems, which passes the resulting Items, or null on error, to
 * onItemsLoaded on the main thread. parseItems also stores page settings from the JSON (title,
 * view name, share, search, index flag, update interval). It builds the parallel lists
 * itemStartPositions, categoryNames and categoryIds that scrollToId, getPositionById and the index
 * getters read. Scroll callbacks feed overridable hooks, and refreshIfNeeded reloads when the page
 * is visible and its data is older than updatetime seconds.
 */
package com.jalrorix.commonlib.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.commonlib.model.Cmd;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Shows a server JSON page as a RecyclerView list. Each entry of the "data" array is turned into
 * items by the add...Items method for its "category". Subclasses must supply registerBinders and a
 * data source.
 */
public abstract class AbsNativeFragment extends AbsFragment {
    /**
     * Last full page JSON; loadPartialData merges updated entries into it in place and reparses
     * it, and loadCachedData reparses it as it is.
     */
    private JsonObject dataJson;
    private JsonObject wxShareJson;
    private JsonObject searchJson;
    private JsonArray writeSomethingJson;
    protected RecyclerView recyclerView;
    /**
     * Adapter index of the first item of each kept data entry, in entry order; it has the same
     * length and order as categoryNames and categoryIds.
     */
    List<Integer> itemStartPositions;
    /**
     * Maps an entry id to its index counted only among entries that have both a name and an id, so
     * the value is not an adapter position.
     */
    protected HashMap<String, Integer> idPositions;
    private String displayName;
    protected LinearLayoutManager layoutManager; // 列表项竖向排列，垂直方向可滚动
    /**
     * 120 dp converted to pixels, passed with each new scroll offset to onScrollOffsetChanged.
     */
    private int headerHeight;
    /**
     * Last position reported to onFirstVisibleChanged; restoreScrollPosition also sets it
     * directly.
     */
    private int firstVisiblePosition;
    protected MultiTypeAdapter adapter;
    /**
     * While false, changes of the first visible row are neither stored nor reported.
     */
    protected boolean trackScroll;
    /**
     * Read by the layout manager built in initView; while false the list refuses vertical
     * scrolling.
     */
    private boolean scrollEnabled = true;
    Items items;
    List<String> categoryNames;
    List<String> categoryIds;
    /**
     * Set from the page's showindex flag; while false both index getters return empty lists.
     */
    boolean showIndex;
    /**
     * Time in milliseconds when loadData last started a request, not when its data arrived.
     */
    long lastLoadTime;
    /**
     * Seconds before loaded data counts as expired; 3600 when the page JSON has no updatetime.
     */
    int updateInterval;
    Disposable disposable;
    /**
     * Result of getNonEmptyPositions, recomputed each time showContent runs.
     */
    protected List<Integer> indexPositions;

    protected abstract void registerBinders();

    public MultiTypeAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerHeight = AppUtils.dp2px(context, 120.0F);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The list starts hidden and only becomes visible once showContent runs after a successful
        // load.
        recyclerView = new RecyclerView(container.getContext());
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setVisibility(View.GONE);
        return recyclerView;
    }

    @Override
    protected void initView() {
        // The adapter is created before registerBinders runs, so subclasses can register their
        // binders on it.
        this.adapter = new MultiTypeAdapter();
        registerBinders();
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                // Both the flag and the normal check must allow it, so setScrollEnabled(false)
                // freezes vertical scrolling without touching the adapter.
                return scrollEnabled && super.canScrollVertically();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollIdle();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // onScrollPositionChanged sees every callback; the hooks below fire only when the
                // vertical offset has really changed.
                onScrollPositionChanged(dx, dy);
                int offset = recyclerView.computeVerticalScrollOffset();
                // An unchanged offset returns early, so onScrollOffsetChanged and
                // onFirstVisibleChanged are not called twice for the same position.
                if (lastScrollOffset == offset) return;
                lastScrollOffset = offset;
                onScrollOffsetChanged(offset, headerHeight);
                int position = layoutManager.findFirstVisibleItemPosition();
                // The stored position only moves while trackScroll is on, so once tracking resumes
                // the next report is compared with the value kept from before.
                if (firstVisiblePosition != position && trackScroll) {
                    firstVisiblePosition = position;
                    onFirstVisibleChanged(firstVisiblePosition);
                }
            }
        });
    }

    /**
     * Each add...Items hook receives the shared Items list and the raw entry; whatever it appends
     * shifts the start position of the next entry.
     */
    protected abstract void addComposeHeaderItems(Items items, JsonElement json);

    /**
     * Called before any entry is read, so its rows sit before the first recorded start position.
     */
    protected abstract void addCommonItems(Items items);

    protected abstract void addMyLessonItems(Items items, JsonElement json);

    protected abstract void addToolItems(Items items, JsonElement json);

    protected abstract void addBannerItems(Items items, JsonElement json);

    protected abstract void addGridItems(Items items, JsonElement json);

    protected abstract void addHorizontalScrollItems(Items items, JsonElement json);

    protected abstract void addOnlineSchoolItems(Items items, JsonElement json);

    protected abstract void addFooterItems(Items items, JsonElement json);

    protected abstract void addMyOnlineSchoolItems(Items items, JsonElement json);

    protected abstract void addMineColumnItems(Items items, JsonElement json);

    protected abstract void addDocumentItems(Items items, JsonElement json);

    protected abstract void addAccompanyItems(Items items, JsonElement json);

    protected abstract void addTipItems(Items items, JsonElement json);

    protected abstract void addDiyihhItems(Items items, JsonElement json);

    protected abstract void addClassCircleItems(Items items, JsonElement json);

    protected abstract void addPersonBannerItems(Items items, JsonElement json);

    protected abstract void addClickReadItems(Items items, JsonElement json);

    protected abstract void addNormalColumnItems(Items items, JsonElement json);

    protected abstract void addOlessonRegionItems(Items items, JsonElement json);

    protected abstract void addOlessonBestZoneItems(Items items, JsonElement json);

    protected abstract void addMyClassInfoItems(Items items, JsonElement json);

    protected abstract void addMyClassLessonItems(Items items, JsonElement json);

    protected abstract void addOlessonListAreaItems(Items items, JsonElement json);

    protected abstract void addAnnouncementItems(Items items, JsonElement json);

    /**
     * offset is used as an adapter position: it becomes firstVisiblePosition and the scroll
     * target, with getScrollOffset() as the pixel gap; likely sets trackScroll.
     */
    public void restoreScrollPosition(int offset, boolean likely) {
        trackScroll = likely;
        firstVisiblePosition = offset;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(offset, getScrollOffset());
        // Stack-from-end is switched on after the scroll and stays on for later layouts of this
        // list.
        layoutManager.setStackFromEnd(true);
    }

    /**
     * Pixel gap from the top edge used by restoreScrollPosition and scrollToId; 0 puts the target
     * row flush with the top.
     */
    protected int getScrollOffset() {
        return 0;
    }

    protected void onFirstVisibleChanged(int position) {
    }

    /**
     * Does nothing before the first parse, since categoryIds is still null; an unknown id gives
     * -1, which is passed to the layout manager unchanged.
     */
    public void scrollToId(String id) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (categoryIds != null) {
            layoutManager.scrollToPositionWithOffset(getPositionById(id), getScrollOffset());
        }
    }

    protected void onScrollPositionChanged(int dx, int dy) {
    }

    protected void onScrollIdle() {
    }

    /**
     * Entries without a name were recorded as empty strings, so they are left out; the rest keep
     * entry order.
     */
    public List<String> getNonEmptyNames() {
        List<String> ids = new ArrayList<>();
        if (showIndex) {
            for (String name : categoryNames) {
                if (!TextUtils.isEmpty(name)) {
                    ids.add(name);
                }
            }
        }
        return ids;
    }

    /**
     * The i-th name pairs with the i-th start position, so the result lines up with
     * getNonEmptyNames; e.g. names ["A", "", "B"] with starts [1, 4, 6] give [1, 6].
     */
    public List<Integer> getNonEmptyPositions() {
        List<Integer> positions = new ArrayList<>();
        if (showIndex) {
            int i = 0;
            for (String name : categoryNames) {
                if (!TextUtils.isEmpty(name)) {
                    if (itemStartPositions.size() > i) {
                        positions.add(itemStartPositions.get(i));
                    }
                }
                i++;
            }
        }
        return positions;
    }

    /**
     * Returns the start position of the first entry whose id matches; entries without an id were
     * recorded as "", so "" matches the first of them. id must not be null.
     */
    public int getPositionById(String id) {
        if (categoryIds == null) {
            return -1;
        }
        for (int i = 0; i < categoryIds.size(); i++) {
            String categoryId = categoryIds.get(i);
            if (id.equals(categoryId)) {
                return itemStartPositions.get(i);
            }
        }
        return -1;
    }

    protected String getDisplayName() {
        return displayName;
    }

    protected JsonObject getDataJson() {
        return dataJson;
    }

    protected void setDataJson(JsonObject json) {
        this.dataJson = json;
    }

    public JsonObject getSearchJson() {
        return searchJson;
    }

    public JsonArray getWriteSomethingJson() {
        return writeSomethingJson;
    }

    public void onUserVisibleChanged(boolean visible) {
    }

    @Override
    public void onStatusChanged(boolean refresh, String type) {
    }

    /**
     * Extra actions registered on every parse, after those from broadcast_register; null by
     * default.
     */
    protected String[] getBroadcastActions() {
        return null;
    }

    /**
     * For each new entry, replaces the first old entry with the same id, keeping its slot. E.g.
     * old [A id 1, B id 2] and new [B' id 2, C id 3] give [A, B']; C has no match and is dropped.
     * Each new entry must be an object with an id, or the cast or lookup throws and the load ends
     * in onError.
     */
    private void mergeUpdatedItems(JsonObject oldJson, JsonObject newJson) {
        JsonArray oldArray = oldJson.get("data").getAsJsonArray();
        JsonArray newArray = newJson.get("data").getAsJsonArray();
        for (int i = 0; i < newArray.size(); i++) {
            JsonObject element = (JsonObject) newArray.get(i);
            String id = element.get("id").getAsString();
            for (int j = 0; j < oldArray.size(); j++) {
                if (!oldArray.get(j).isJsonObject()) continue;
                JsonObject oldObject = (JsonObject) oldArray.get(j);
                if (!oldObject.has("id")) continue;
                String oldId = oldObject.get("id").getAsString();
                if (oldId.equals(id)) {
                    Logger2.e("更新前：" + oldObject);
                    Logger2.e("更新后：" + element);
                    // set keeps the array order, so the reparsed list shows the updated entry
                    // where the old one was.
                    oldArray.set(j, element);
                    break;
                }
            }
        }
    }

    /**
     * dataJson must be set: RxJava 2's Observable.just throws on null right here, before any
     * subscription.
     */
    public void loadCachedData() {
        Observable<Items> observable = Observable.just(dataJson)
                .map(new Function<JsonObject, Items>() {
                    @Override
                    public Items apply(JsonObject json) throws Exception {
                        return parseItems(json);
                    }
                });
        // Parsing still runs on the background scheduler, even though no request is made.
        subscribeItems(observable);
    }

    protected void loadPartialData(String items) {
        Observable<Items> observable = requestPartialData(items)
                .map(new Function<JsonObject, Items>() {
                    @Override
                    public Items apply(JsonObject json) throws Exception {
                        // The merge mutates dataJson itself, so the whole page is reparsed rather
                        // than only the new entries.
                        mergeUpdatedItems(dataJson, json);
                        return parseItems(dataJson);
                    }
                });
        subscribeItems(observable);
    }

    /**
     * requestData runs here on the calling thread, so the default implementation throws at
     * this point, not through onError.
     */
    @Override
    protected void loadData(String type) {
        Observable<Items> observable = requestData()
                .map(new Function<JsonObject, Items>() {
                    @Override
                    public Items apply(JsonObject json) throws Exception {
                        // Stored before parsing, so dataJson holds the new page even if parseItems
                        // then throws.
                        setDataJson(json);
                        return parseItems(json);
                    }
                });
        // Stamped when the request starts; isDataExpired measures the data's age from here.
        lastLoadTime = System.currentTimeMillis();
        subscribeItems(observable);
    }

    /**
     * Work runs on the Schedulers.io() scheduler, and results are delivered on the main thread.
     * Only the most recent subscription is kept in disposable.
     */
    private void subscribeItems(Observable<Items> observable) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Items>() {
                    @Override
                    public void onSubscribe(Disposable _disposable) {
                        disposable = _disposable;
                    }

                    @Override
                    public void onNext(Items items) {
                        Logger2.e(getPageName() + " onNext");
                        onItemsLoaded(items);
                    }

                    @Override
                    public void onError(Throwable tr) {
                        Logger2.e(getPageName() + " onError: " + tr);
                        tr.printStackTrace();
                        // Any failure, including a throw inside parseItems or a subclass hook,
                        // reaches onItemsLoaded as null items.
                        onItemsLoaded(null);
                    }

                    @Override
                    public void onComplete() {
                        Logger2.e(getPageName() + " onComplete");
                    }
                });
    }

    /**
     * Null means the load failed: the error view appears only when nothing was shown before;
     * otherwise the old rows stay and only the loading view is hidden.
     */
    protected void onItemsLoaded(Items items) {
        // Returns before touching any view when context is null.
        if (context == null) {
            return;
        }
        hideLoading();
        if (items == null) {
            if (this.items == null || this.items.isEmpty()) {
                if (adapter.getItems() != null) {
                    adapter.getItems().clear();
                    adapter.notifyDataSetChanged();
                }
                showErrorView("网络加载出错，点我重试~");
            }
        } else {
            // setItems must come first because showContent reads the items field.
            setItems(items);
            showContent();
        }
    }

    /**
     * Only stores the list; the adapter receives it when showContent runs.
     */
    protected void setItems(Items items) {
        this.items = items;
    }

    public Items getItems() {
        return items;
    }

    /**
     * Hands the whole list to the adapter and redraws every row, then shows the list; the title
     * changes only when the page gave a non-empty displayname.
     */
    protected void showContent() {
        indexPositions = getNonEmptyPositions();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setFocusableInTouchMode(false);
        if (!TextUtils.isEmpty(displayName)) {
            setTitleText(displayName);
        }
    }

    /**
     * Subclasses that call loadPartialData must override this; the data array of each page it
     * emits is merged by id.
     */
    protected Observable<JsonObject> requestPartialData(String items) {
        throw new IllegalStateException("should create data source!");
    }

    /**
     * Default throws; every subclass that loads pages must override it.
     */
    protected Observable<JsonObject> requestData() {
        throw new IllegalStateException("should create data source!");
    }

    /**
     * Runs inside the Observable chain off the main thread, so setViewName, onDialogJson and
     * registerBroadcasts are called from there. All page keys are optional except data, which must
     * be an array; a missing data key or a non-object entry makes the load fail through onError.
     */
    private Items parseItems(JsonObject json) {
        Items items = new Items();
        if (json.has("displayname")) {
            // Only updated when present, so a title from an earlier page persists if a later page
            // omits displayname.
            displayName = json.get("displayname").getAsString();
        }
        addCommonItems(items);
        String viewName = "";
        if (json.has("view_name")) {
            viewName = json.get("view_name").getAsString();
            setViewName(viewName);
        }
        if (json.has("dialog") && json.get("dialog").isJsonObject()) {
            onDialogJson(json.get("dialog").getAsJsonObject());
        }
        if (json.has("wxshare")) {
            wxShareJson = json.get("wxshare").getAsJsonObject();
        }
        if (json.has("broadcast_register")) {
            JsonArray array = json.get("broadcast_register").getAsJsonArray();
            Type type = new TypeToken<String[]>() {
            }.getType();
            String[] strings = new Gson().fromJson(array, type);
            // Broadcasts are registered twice per parse: first the page's own list, then
            // getBroadcastActions(), which may be null.
            registerBroadcasts(strings);
        }
        registerBroadcasts(getBroadcastActions());
        if (json.has("search")) {
            searchJson = json.get("search").getAsJsonObject();
        }
        if (json.has("write_something")) {
            writeSomethingJson = json.get("write_something").getAsJsonArray();
        }
        // showindex counts only when it is present and true.
        showIndex = json.has("showindex") && json.get("showindex").getAsBoolean();
        updateInterval = json.has("updatetime") ? json.get("updatetime").getAsInt() : 3600;
        // Starts after addCommonItems, so the first entry's start position already accounts for
        // the common rows.
        int startPosition = items.size();
        itemStartPositions = new ArrayList<>();
        List<String> names = new ArrayList<>();
        categoryIds = new ArrayList<>();

        idPositions = new HashMap<>();
        int i = 0;

        JsonArray datalist = json.get("data").getAsJsonArray();
        for (JsonElement data : datalist) {
            // Null and empty entries are skipped entirely: no start position, name or id is
            // recorded, so the three lists stay aligned.
            if (data instanceof JsonNull) {
                continue;
            }
            JsonObject d = (JsonObject) data;
            if (d.size() == 0) {
                continue;
            }
            // Only entries with both name and id advance i; e.g. entries {name, id a}, {id b},
            // {name, id c} give a → 0 and c → 1.
            if (d.has("name") && d.has("id")) {
                String id = d.get("id").getAsString();
                idPositions.put(id, i);
                i++;
            }
            // Recorded before the entry adds items, so it is that entry's first adapter index;
            // e.g. one common row and a first entry adding three items give starts [1, 4].
            itemStartPositions.add(startPosition);
            if (d.has("name")) {
                String name = d.get("name").getAsString();
                names.add(name);
            } else {
                names.add("");
            }

            if (d.has("id")) {
                String id = d.get("id").getAsString();
                categoryIds.add(id);
            } else {
                categoryIds.add("");
            }
            // A missing or unknown category adds no items, so that entry's start position equals
            // the next one's.
            String category = "";
            if (d.has("category")) {
                category = d.get("category").getAsString();
            }
            switch (category) {
                case "NBNativeCategoryComposeHeader":
                    addComposeHeaderItems(items, data);
                    break;
                case "NBNativeCategoryMylesson":
                    addMyLessonItems(items, data);
                    break;
                case "NBNativeCategoryTool":
                    addToolItems(items, data);
                    break;
                case "NBNativeCategoryBanner":
                    addBannerItems(items, data);
                    break;
                case "NBNativeCategoryGrid":
                    addGridItems(items, data);
                    break;
                case "NBNativeCategoryHorizontalScroll":
                    addHorizontalScrollItems(items, data);
                    break;
                case "NBNativeCategoryOnlineschool":
                    addOnlineSchoolItems(items, data);
                    break;
                case "NBNativeCategoryMyonlineschool":
                    addMyOnlineSchoolItems(items, data);
                    break;
                case "NBNativeCategoryMineColumnItem":
                    addMineColumnItems(items, data);
                    break;
                case "NBNativeCategoryDocument":
                    addDocumentItems(items, data);
                    break;
                case "NBNativeCategoryAccompany":
                    addAccompanyItems(items, data);
                    break;
                case "NBNativeCategoryTip":
                    addTipItems(items, data);
                    break;
                case "NBNativeCategoryDiyihh":
                    addDiyihhItems(items, data);
                    break;
                case "NBNativeCategoryClasscircle":
                    addClassCircleItems(items, data);
                    break;
                case "NBNativeCategoryPersonBanner":
                    addPersonBannerItems(items, data);
                    break;
                case "NBNativeCategoryClickread":
                    addClickReadItems(items, data);
                    break;
                case "NBNativeCategoryNormalColumnItem":
                    addNormalColumnItems(items, data);
                    break;
                case "NBNativeOlessonRegions":
                    addOlessonRegionItems(items,data);
                    break;
                case "NBNativeOlessonBestZone":
                    addOlessonBestZoneItems(items,data);
                    break;
                case "NBNativeCategoryMyClassInfo":
                    addMyClassInfoItems(items,data);
                    break;
                case "NBNativeCategoryMyClassLesson":
                    addMyClassLessonItems(items,data);
                    break;
                case "NBNativeOlessonListArea":
                    addOlessonListAreaItems(items,data);
                    break;
                case "NBNativeCategoryAnnouncement":
                    addAnnouncementItems(items,data);
                    break;
            }
            startPosition = items.size();
        }
        // Assigned after the loop, so categoryNames is replaced as a whole list.
        categoryNames = names;
        // Footer items come after every entry and get no start position.
        if (json.has("foot")) {
            addFooterItems(items, json.get("foot").getAsJsonArray());
        }
        return items;
    }

    /**
     * Loads the page again; with refresh and nothing loaded yet (items cleared), the old rows go first.
     */
    public void requestData(boolean refresh) {
        if (refresh && (items == null || items.isEmpty())) {
            clearContent();
        }
        refresh(refresh);
    }

    /** Empties the list. */
    protected void clearContent() {
        // Swaps in an empty list only when rows are shown; the items field is left as is, so
        // getItems still returns the old list.
        if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            adapter.setItems(new Items());
            adapter.notifyDataSetChanged();
        }
    }

    /** A dialog the page asks for ("dialog" in its JSON). */
    protected void onDialogJson(JsonObject dialog) {
    }

    /** Stops or allows the list's own scrolling, while a row scrolls sideways. */
    public void setScrollEnabled(boolean enabled) {
        // canScrollVertically reads the field on every check, so the change applies to the next
        // scroll gesture.
        scrollEnabled = enabled;
    }

    @Override
    public void onAppForeground() {
        // Returning to the foreground reloads only when isDataExpired holds.
        refreshIfNeeded();
    }

    public void refreshIfNeeded() {
        if (isDataExpired()) {
            refresh(true);
        }
    }

    protected boolean isDataExpired() {
        // updateInterval is in seconds; e.g. the default 3600 expires 3,600,000 ms after
        // lastLoadTime. Before any load both values are 0, so a visible page always counts as
        // expired.
        return isPageVisible() && System.currentTimeMillis() - lastLoadTime > updateInterval * 1000;
    }

    @Override
    public void refresh(boolean refresh) {
        Logger2.log(getPageName() + " refresh");
        showLoading();
        // The refresh flag is not consulted here; every call shows the loading view and reloads
        // the page from getPageUrl().
        loadData(getPageUrl());
    }

    @Override
    protected boolean onMenuClick(Cmd.Menu item) {
        return super.onMenuClick(item);
    }

    @Override
    protected void initMenu(String type) {
        super.initMenu(type);
        // Share data is set only once a parse has found a wxshare object.
        if (wxShareJson != null) {
            setShareData(wxShareJson);
        }
    }

}
