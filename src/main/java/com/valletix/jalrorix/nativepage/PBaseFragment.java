/*
 * Builds a native page from JSON and maps each JSON section to typed list items for a multi-type
 * adapter. loadData emits the cached page first when nothing is shown yet, then the network page,
 * which is written back to the cache. requestData then rewrites the tool section from the user's
 * saved tool ids. Network responses also feed a lesson-notification flow: lesson dialogs and a
 * sign notice are held back until a ShowEvent arrives, and that state is shared between io-thread
 * code and main-thread handlers under the fragment's lock. Refresh events and native messages
 * merge JSON by id into the cached data and re-render it.
 */
package com.valletix.jalrorix.nativepage;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.MessageEvent2;
import com.valletix.jalrorix.event.ShowEvent;
import com.valletix.jalrorix.event.ToolItemListEvent;
import com.valletix.jalrorix.nativepage.adapter.AnnouncementItem;
import com.valletix.jalrorix.nativepage.adapter.BannerBinder;
import com.valletix.jalrorix.nativepage.adapter.BannerItem;
import com.valletix.jalrorix.nativepage.adapter.BestZoneSection;
import com.valletix.jalrorix.nativepage.adapter.DocumentsBinder;
import com.valletix.jalrorix.nativepage.adapter.FootBinder;
import com.valletix.jalrorix.nativepage.adapter.GridBinder;
import com.valletix.jalrorix.nativepage.adapter.MicroclassBinder;
import com.valletix.jalrorix.nativepage.adapter.MutilGridBinder;
import com.valletix.jalrorix.nativepage.adapter.MutimediaListAdapter;
import com.valletix.jalrorix.nativepage.adapter.RegionsBinder;
import com.valletix.jalrorix.nativepage.adapter.SchoolToolBinder;
import com.valletix.jalrorix.nativepage.adapter.SectionBinder;
import com.valletix.jalrorix.nativepage.adapter.TabGroupsBinder;
import com.valletix.jalrorix.nativepage.adapter.TipsSectionAdapter;
import com.valletix.jalrorix.nativepage.adapter.WxCardsItem;
import com.valletix.jalrorix.nativepage.adapter.WxCardsSection;
import com.valletix.jalrorix.nativepage.model.ArticlePage;
import com.valletix.jalrorix.nativepage.model.BannerGroupPage;
import com.valletix.jalrorix.nativepage.model.BannerSectionPage;
import com.valletix.jalrorix.nativepage.model.BigImagePage;
import com.valletix.jalrorix.nativepage.model.CardListPage;
import com.valletix.jalrorix.nativepage.model.CoursePage;
import com.valletix.jalrorix.nativepage.model.GroupPage;
import com.valletix.jalrorix.nativepage.model.ImagePage;
import com.valletix.jalrorix.nativepage.model.LessonPage;
import com.valletix.jalrorix.nativepage.model.Mutimedia;
import com.valletix.jalrorix.nativepage.model.SectionHeader;
import com.valletix.jalrorix.nativepage.model.SpanGridPage;
import com.valletix.jalrorix.nativepage.model.SubtitleBannerPage;
import com.valletix.jalrorix.nativepage.model.TextList;
import com.valletix.jalrorix.nativepage.model.TextModel;
import com.valletix.jalrorix.nativepage.model.TipGroup;
import com.valletix.jalrorix.nativepage.model.ToolCatalog;
import com.valletix.jalrorix.nativepage.model.ToolGroup;
import com.valletix.jalrorix.nativepage.model.ToolItemInfo;
import com.valletix.jalrorix.nativepage.model.VideoBanner;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.view.PagerHeaderView;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.event.NativeRefreshEvent;
import com.jalrorix.commonlib.fragment.AbsNativeFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.Linker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PBaseFragment extends AbsNativeFragment {
    /**
     * Set by addToolItems on each rebuild; refreshToolItem finds it in getItems() by indexOf and
     * swaps its list in place.
     */
    private ToolGroup toolSection;

    /**
     * Assigned only in registerBinders, as are toolAdapter and groupAdapter, so
     * onUserVisibleChanged and onGroupSelected need registerBinders to have run first.
     */
    private TabGroupsBinder multiAdapter;

    private WxCardsItem toolAdapter;

    private WxCardsSection groupAdapter;

    /**
     * Used by addTipItems to prepare each TipGroup before it is added to the list.
     */
    private TipsSectionAdapter toolItemAdapter;
    /**
     * Set by handleUserTipShownEvent; until then lesson dialogs are queued in the two pending
     * lists instead of shown.
     */
    private boolean userTipShown;
    /**
     * Set after the first my-online-school entry is handled, so later responses skip
     * processLessons and checkSignNotice.
     */
    private boolean lessonsLoaded;
    /**
     * Records that the sign notice was wanted before the tip was shown; handleUserTipShownEvent
     * posts it.
     */
    private boolean signNoticePending;
    /**
     * Counts lessons whose dialog was shown or queued; each trailing dialog listener decrements
     * it, and reaching zero posts the sign message.
     */
    private int pendingLessonCount;
    private List<CoursePage.CourseStateItem> pendingStartedLessons = new ArrayList<>();
    private List<CoursePage.CourseStateItem> pendingFailedLessons = new ArrayList<>();

    /**
     * Serves both as the request URL and as the cache-file key, and requestPartialData edits it.
     * Subclasses may override it.
     */
    protected String getDataUrl() {
        return getPageUrl();
    }

    @Override
    protected Observable<JsonObject> requestData() {
        // Runs once per emission of loadData, so both the cached page and the network page get the
        // tool rewrite. This happens only when the user has a saved setting and the tools cache
        // file exists.
        return loadData()
                .map(new Function<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject apply(JsonObject jsonObject) throws Exception {
                        String setting = getToolItemSetting();
                        // The tools catalog is read from the cache file keyed by this URL; this
                        // method only reads that file.
                        String api = com.valletix.jalrorix.utils.AppUtils.getHttpBaseUrl(activity)+"/appnative/tools";
                        File toolfile = FileUtils.getCacheFile(activity, api);
                        if (!TextUtils.isEmpty(setting) && toolfile.exists()) {
                            injectToolItems(setting, jsonObject, toolfile);
                        }
                        return jsonObject;
                    }
                });
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        // Also reached from onNativeMessage for refresh_page. It resets the group selection held
        // by the three stored binders after the base class handles visibility.
        super.onUserVisibleChanged(isVisibleToUser);
        toolAdapter.clearGroup();
        groupAdapter.clearGroup();
        multiAdapter.clearSelections();
    }

    /**
     * Case by case: with no items shown and a cache file, plus network, the result emits twice
     * (cache, then network). With cache only, the cache emits alone and its errors propagate. With
     * network only, network alone emits. With neither, a single error is emitted.
     */
    private Observable<JsonObject> loadData() {
        final File cacheFile = FileUtils.getCacheFile(activity, getDataUrl());
        Observable<JsonObject> cache = null;
        Observable<JsonObject> network = null;
        if ((getItems() == null || getItems().isEmpty()) && cacheFile.exists()) {
            cache = Observable.create(new ObservableOnSubscribe<JsonObject>() {
                @Override
                public void subscribe(ObservableEmitter<JsonObject> e) throws Exception {
                    // The reader is closed in finally even when parsing fails. A parse failure
                    // then reaches doOnError below.
                    FileReader reader = new FileReader(cacheFile);
                    JsonObject jsonObject;
                    try {
                        jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                    } finally {
                        reader.close();
                    }
                    Logger2.info("read from cache: " + getDataUrl());
                    e.onNext(jsonObject);
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Deletes a cache file that could not be read or parsed, so the next
                            // load does not try it again.
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                                Logger2.debug("delete cache: " + cacheFile);
                            }
                        }
                    });
        }
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The map runs on the io thread, so parseItems, onUserTip and the lesson processing
            // below all run off the main thread.
            network = ApiFactory.getInstance(activity).getNativePage(getDataUrl())
                    .map(new Function<JsonObject, JsonObject>() {
                        @Override
                        public JsonObject apply(JsonObject jsonObject) throws Exception {
                            if (jsonObject.has("user_info")) {
                                JsonObject objUserInfo = jsonObject.get("user_info").getAsJsonObject();
                                parseItems(objUserInfo);
                            }
                            String userTip = null;
                            if (jsonObject.has("user_tip")) {
                                userTip = jsonObject.get("user_tip").getAsString();
                            }
                            // Always called, with null when the response has no user_tip, so
                            // overrides must accept null.
                            onUserTip(userTip);
                            processMyOnlineSchool(jsonObject);
                            // The response is written to the cache only after the hooks and lesson
                            // processing complete. An exception in them propagates before the
                            // cache is overwritten.
                            final File cacheFile = FileUtils.getCacheFile(activity, getDataUrl());
                            // FileWriter truncates the existing cache file, so the stored page is
                            // always the latest full response.
                            FileWriter fw = new FileWriter(cacheFile);
                            fw.write(new Gson().toJson(jsonObject));
                            fw.close();
                            Logger2.info("read from net: " + getDataUrl());
                            return jsonObject;
                        }
                    })
                    .subscribeOn(Schedulers.io());
        }
        if (cache == null && network == null) {
            // After onError the emitter is already terminated, so the following onComplete has no
            // effect.
            return Observable.create(new ObservableOnSubscribe<JsonObject>() {
                @Override
                public void subscribe(ObservableEmitter<JsonObject> e) throws Exception {
                    e.onError(new IllegalStateException("no cache and no net"));
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io());
        }
        if (cache != null && network != null)
            return Observable.concat(cache.onErrorResumeNext(Observable.<JsonObject>empty()), network);
        else if (network != null)
            return network;
        else
            return cache;
    }

    private void processMyOnlineSchool(JsonObject jsonObject) {
        // Any malformed shape is caught and printed so the response still flows on. That covers a
        // missing data array, a non-object entry, or an entry without category. Only the first
        // matching entry is handled.
        try {
            JsonArray jsonData = jsonObject.get("data").getAsJsonArray();
            for (int i = 0; i < jsonData.size(); i++) {
                JsonObject item = (JsonObject) jsonData.get(i);
                String category = item.get("category").getAsString();
                if (TextUtils.equals(category, "NBNativeCategoryMyonlineschool")) {
                    handleMyOnlineSchool(item);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMyOnlineSchool(JsonObject jsonObject) {
        // processLessons must run before checkSignNotice so the count is final, and lessonsLoaded
        // is set last. Both methods return early once it is set, so they act only on the first
        // response.
        CoursePage data = new Gson().fromJson(jsonObject, CoursePage.class);
        if (data.list != null) {
            processLessons(data.list);
        }
        checkSignNotice();
        lessonsLoaded = true;
    }

    /**
     * Synchronized with handleUserTipShownEvent, which runs on the main thread, so the
     * userTipShown check and the pending flag cannot interleave with the flush. Only a logged-in
     * user with no counted lesson gets the notice.
     */
    private synchronized void checkSignNotice() {
        if (lessonsLoaded)
            return;
        if (pendingLessonCount == 0 && AppUtils.isLogin(activity)) {
            if (userTipShown)
                EventBus.getDefault().post(new MessageEvent2("show SignActivity---login but no lesson notification"));
            else
                signNoticePending = true;
        }
    }

    private void processLessons(List<CoursePage.CourseStateItem> list) {
        if (lessonsLoaded)
            return;
        if (AppUtils.isLogin(activity)) {
            // State 1 counts as started. State 3 counts only when both change_action and
            // refund_action exist, because the failed dialog's buttons open both. Example: states
            // [1, 3 with both, 3 missing refund, 2] count 2.
            for (CoursePage.CourseStateItem item : list) {
                if (item.state == 1) {
                    onLessonStarted(item);
                    pendingLessonCount++;
                } else if (item.state == 3) {
                    if (item.change_action != null && item.refund_action != null) {
                        onLessonFailed(item);
                        pendingLessonCount++;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void handleUserTipShownEvent(ShowEvent event) {
        // Set before the queues are flushed, so lessons arriving later are shown directly instead
        // of queued.
        userTipShown = true;
        // The deferred notice is only set when no lesson was counted, so returning here skips
        // queues that are empty.
        if (signNoticePending) {
            EventBus.getDefault().post(new MessageEvent2("show SignActivity---login but no lesson notification"));
            return;
        }
        // Replays started-lesson dialogs first, then failed-lesson dialogs, each in arrival order,
        // and clears both queues.
        for (CoursePage.CourseStateItem item : pendingStartedLessons) {
            showLessonStartedDialog(item);
        }
        pendingStartedLessons.clear();
        for (CoursePage.CourseStateItem item : pendingFailedLessons) {
            showLessonFailedDialog(item);
        }
        pendingFailedLessons.clear();
    }

    /**
     * Synchronized on the same lock as handleUserTipShownEvent so an item cannot be queued after
     * the queues were flushed and then never shown.
     */
    private synchronized void onLessonStarted(final CoursePage.CourseStateItem item) {
        if (userTipShown)
            showLessonStartedDialog(item);
        else
            pendingStartedLessons.add(item);
    }

    private void showLessonStartedDialog(final CoursePage.CourseStateItem item) {
        DialogUtil.ButtonInfo goToClassButton = new DialogUtil.ButtonInfo();
        goToClassButton.text = "去上课";
        goToClassButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(item.right_action.toString());
            }
        };
        // These defaults are replaced field by field only by non-empty alert values, so an alert
        // with just a title keeps the default subtitle.
        String title = "示例课堂";
        String subTitle = "当前正在直播，\n请进入直播间上课哦！";
        if (item.alert != null) {
            if (!TextUtils.isEmpty(item.alert.title))
                title = item.alert.title;
            if (!TextUtils.isEmpty(item.alert.subtitle))
                subTitle = item.alert.subtitle;
        }
        // The trailing listener reports completion to onLessonNotificationDone, which drives
        // pendingLessonCount toward zero.
        activity.showImageDialog(activity, R.drawable.dialog_lesson_started, title, subTitle, null, goToClassButton, null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLessonNotificationDone();
            }
        });
    }

    private synchronized void onLessonFailed(final CoursePage.CourseStateItem item) {
        if (userTipShown)
            showLessonFailedDialog(item);
        else
            pendingFailedLessons.add(item);
    }

    private void showLessonFailedDialog(final CoursePage.CourseStateItem item) {
        DialogUtil.ButtonInfo changeTimeButton = new DialogUtil.ButtonInfo();
        changeTimeButton.text = "更换时间";
        changeTimeButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(item.change_action.toString());
            }
        };
        DialogUtil.ButtonInfo refundButton = new DialogUtil.ButtonInfo();
        refundButton.text = "申请退款";
        refundButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(item.refund_action.toString());
            }
        };
        String title = "无法开班提醒";
        // The course title is formatted into the default subtitle; a non-empty alert subtitle
        // replaces the whole text.
        String subTitle = String.format("您报名的示例课堂《%s》由于报名人数未满12人，本期无法开课，请更换至其他上课时间或者退款。", item.title);
        if (item.alert != null) {
            if (!TextUtils.isEmpty(item.alert.title))
                title = item.alert.title;
            if (!TextUtils.isEmpty(item.alert.subtitle))
                subTitle = item.alert.subtitle;
        }
        activity.showImageDialog(activity, R.drawable.dialog_lesson_failed, title, subTitle, null, null, changeTimeButton, refundButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLessonNotificationDone();
            }
        });
    }

    private void onLessonNotificationDone() {
        // Example: two counted lessons post the sign message only after the second dialog's
        // trailing listener runs.
        pendingLessonCount--;
        if (pendingLessonCount == 0)
            EventBus.getDefault().post(new MessageEvent2("show SignActivity---login and lesson notification complete"));
    }

    private void injectToolItems(String setting, JsonObject jsonObject, File toolfile) {
        // Only the first entry with category NBNativeCategoryTool is rewritten. Exceptions are
        // printed and the object is returned to requestData as it stands.
        try {
            JsonArray jsonData = jsonObject.get("data").getAsJsonArray();
            for (int i = 0; i < jsonData.size(); i++) {
                JsonObject item = (JsonObject) jsonData.get(i);
                String category = item.get("category").getAsString();
                if (TextUtils.equals(category, "NBNativeCategoryTool")) {
                    // The list is removed and re-added under the same key, and replaced with the
                    // rebuilt array.
                    JsonArray items = item.remove("list").getAsJsonArray();
                    item.add("list", buildToolList(setting, items, toolfile));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JsonArray buildToolList(String setting, JsonArray items, File toolfile) throws IOException {
        // The catalog is taken from every category except the first, index 0. The setting is a
        // comma-separated id list matched to the first catalog item with that id.
        String json = FileUtils.readFileToString(toolfile, "utf-8");
        ToolCatalog catalog = new Gson().fromJson(json, ToolCatalog.class);
        List<ToolCatalog.ToolCategory> allCategories = catalog.data;
        String[] split = setting.split(",");
        List<ToolItemInfo> allItems = new ArrayList<>();
        for (int i = 1; i < allCategories.size(); i++) {
            allItems.addAll(allCategories.get(i).list);
        }
        List<ToolItemInfo> targetItems = new ArrayList<>();
        // Unknown ids are dropped, duplicated ids yield duplicated items, and the order follows
        // the setting.
        for (String id : split) {
            for (ToolItemInfo allItem : allItems) {
                if (TextUtils.equals(id, allItem.id)) {
                    targetItems.add(allItem);
                    break;
                }
            }
        }
        // Example: setting "a,b,x,c,d" with x unknown matches four, giving [original first item,
        // a, b, c, d]. With fewer than four matches the server list is kept.
        if (targetItems.size() >= 4) {
            Type listType = new TypeToken<List<ToolItemInfo>>(){}.getType();

            List<ToolItemInfo> itemList = new Gson().fromJson(items, listType);
            // The subList is a view of the parsed list; addAll inserts the matches right after the
            // first item. An empty server list makes subList throw, and injectToolItems catches
            // that.
            List<ToolItemInfo> list = itemList.subList(0, 1);
            list.addAll(targetItems);
            String rebuilt = new Gson().toJson(list);
            return new JsonParser().parse(rebuilt).getAsJsonArray();
        }
        return items;
    }

    private String getToolItemSetting() {
        // Keyed per user, as user id plus "toolitem". The empty default makes requestData skip the
        // rewrite.
        String key = AppUtils.getUserId(activity) + "toolitem";
        return PrefUtils.getString(activity, key, "");
    }

    @Override
    protected Observable<JsonObject> requestPartialData(String tab) {
        String url;
        // Only a tab with exactly one underscore changes the URL. Example: URL ".../home" and tab
        // "home_math" give ".../home/math". replaceFirst treats split[0] as a regex.
        String[] split = tab.split("_");
        if (split.length == 2) {
            tab = tab.replace('_', '/');
            url = getDataUrl().replaceFirst(split[0], tab);
        } else {
            url = getDataUrl();
        }
        // Partial responses skip the cache, the user_info and user_tip hooks, and the lesson
        // processing.
        return ApiFactory.getInstance(activity).getNativePage(url)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Hook called on the io thread with the user_info object of a network response; no-op here.
     */
    protected void parseItems(JsonObject userInfo) {}

    protected void onUserTip(String userTip) {}

    @Override
    protected void addComposeHeaderItems(Items oldItems, JsonElement holder) {}

    @Override
    protected void addCommonItems(Items oldItems) {}

    /**
     * Returning null makes getScrollOffset measure against the RecyclerView instead of a header.
     */
    protected PagerHeaderView getStickyHeader() {
        return null;
    }

    @Override
    protected void onNativeMessage(String message) {
        // Messages that are not a JSON object are printed and ignored.
        JsonObject json;
        try {
            json = new JsonParser().parse(message).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A missing command becomes null and goes to onTabChanged like any command other than
        // "message".
        String command = json.has("command") ? json.get("command").getAsString() : null;
        if ("message".equals(command)) {
            String msg = json.get("message").getAsString();
            if ("refresh_page".equals(msg)) {
                onUserVisibleChanged(true);
            } else if ("refresh_lanmu".equals(msg)) {
                if (json.has("obj")) {
                    JsonObject obj = json.get("obj").getAsJsonObject();
                    String id = obj.get("id").getAsString();
                    loadPartialData(id);
                }
            } else if (json.has("obj")) {
                JsonArray jsonArray = json.get("obj").getAsJsonArray();
                JsonObject dataJson = getDataJson();
                updateItems(dataJson, jsonArray);
                loadCachedData();
            } else {
                onUserVisibleChanged(true);
            }
        } else {
            onTabChanged(command);
        }
    }

    /**
     * Receives null when the native message carried no command.
     */
    protected void onTabChanged(String tab) {
    }

    /////////////////////////// 更新局部 ////////////////////////////

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleRefreshEvent(NativeRefreshEvent event) {//在子线程中执行
        // Merges with replace=false, so onNativeData is not called; elements of an array event are
        // cast to JsonObject. Nothing happens until the page has cached data.
        JsonObject dataJson = getDataJson();
        if (dataJson == null)
            return;
        if (event.jsonElement instanceof JsonArray) {
            JsonArray schools = (JsonArray) event.jsonElement;
            for (JsonElement element : schools) {
                JsonObject eventJson = (JsonObject) element;
                updateItem(false, dataJson, eventJson);
            }
        } else if (event.jsonElement instanceof JsonObject) {
            JsonObject school = (JsonObject) event.jsonElement;
            updateItem(false, dataJson, school);
        }
        loadCachedData();
    }

    protected void updateItem(boolean replace, JsonObject dataJson, JsonObject eventJson) {
        if (dataJson == null)
            return;
        // Expects dataJson to hold a data array. Event objects without an id are ignored.
        JsonArray jsonData = dataJson.get("data").getAsJsonArray();
        if (eventJson.has("id")) {
            String id = eventJson.get("id").getAsString();
            // With replace set, subclasses see the raw event before it is merged.
            if (replace)
                onNativeData(id, eventJson);
            updateItemById(id, eventJson, jsonData);
        }
    }

    protected void onNativeData(String id, JsonObject eventJson) {}

    /**
     * Depth-first search. Example: data [{id s, list [{id x}]}, {id x}] with event id x updates
     * the nested x, then the top-level x. Each array stops at its first match, but the parent
     * keeps searching its remaining elements.
     */
    private void updateItemById(String id, JsonObject eventJson, JsonArray jsonData) {
        for (int i = 0; i < jsonData.size(); i++) {
            if (!jsonData.get(i).isJsonObject())
                continue;
            JsonObject item = (JsonObject) jsonData.get(i);
            if (item.has("id") && id.equals(item.get("id").getAsString())) {
                Logger2.info("id更新前: " + item);
                // Every event field overwrites the field of the same name on the match, the id
                // included; fields the event lacks are kept.
                for (Map.Entry<String, JsonElement> entry : eventJson.entrySet()) {
                    item.add(entry.getKey(), entry.getValue());
                }
                Logger2.info("id更新后: " + item);
                return;
            }
            // A non-matching object is searched through each of its array-valued fields.
            for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
                JsonElement element = item.get(entry.getKey());
                if (element != null && element instanceof JsonArray) {
                    JsonArray jsonArray = element.getAsJsonArray();
                    updateItemById(id, eventJson, jsonArray);
                }
            }

        }
    }

    protected void updateItems(JsonObject dataJson, JsonArray jsonArray) {
        // Each element must be a JsonObject; replace=true also routes it through onNativeData.
        for (JsonElement element : jsonArray) {
            JsonObject eventJson = (JsonObject) element;
            updateItem(true, dataJson, eventJson);
        }
    }

    //////////////////////////// 通用类型 ////////////////////////////

    @Override
    protected void registerBinders() {
        // The Linker's index selects from the binders given to to(). Top banners from
        // addBannerItems have type 0; section banners set to 1 use the second binder.
        getAdapter().register(VideoBanner.class)
                .to(new BannerItem(this, 0), new BannerItem(this, 1))
                .withLinker(new Linker<VideoBanner>() {
                    @Override
                    public int index(int position, @NonNull VideoBanner item) {
                        return item.type == 0 ? 0 : 1;
                    }
                });
        getAdapter().register(SectionHeader.class, new SectionBinder(this));

        // Type 2 maps to GridBinder(this, 1) and every other type to GridBinder(this, 0). The
        // order is the reverse of the other registrations.
        getAdapter().register(SubtitleBannerPage.class)
                .to(new GridBinder(this, 1), new GridBinder(this, 0))
                .withLinker(new Linker<SubtitleBannerPage>() {
                    @Override
                    public int index(int position, @NonNull SubtitleBannerPage item) {
                        return item.type == 2 ? 0 : 1;
                    }
                });

        getAdapter().register(ImagePage.class, new BannerBinder(this));
        getAdapter().register(TextModel.class, new FootBinder(this));

        // Type 0 comes from addNormalColumnItems and type 1 from addMineColumnItems.
        getAdapter().register(SpanGridPage.class)
                .to(new MutilGridBinder(this, 0), new MutilGridBinder(this, 1))
                .withLinker(new Linker<SpanGridPage>() {
                    @Override
                    public int index(int position, @NonNull SpanGridPage item) {
                        if (item.type == 0)
                            return 0;
                        else
                            return 1;
                    }
                });

        // The instance stored in the field is the same one registered, so selectGroup and
        // clearGroup reach the binder that draws BannerSectionPage.
        toolAdapter = new WxCardsItem(this);
        getAdapter().register(BannerSectionPage.class, toolAdapter);

        getAdapter().register(CardListPage.class, new DocumentsBinder(this));
        groupAdapter = new WxCardsSection(this);
        getAdapter().register(BannerGroupPage.class, groupAdapter);

        getAdapter().register(ArticlePage.class, new BestZoneSection(this));

        getAdapter().register(BigImagePage.class, new RegionsBinder(this));

        getAdapter().register(Mutimedia.class)
                .to(new MutimediaListAdapter(this, 0), new MutimediaListAdapter(this,1))
                .withLinker(new Linker<Mutimedia>() {
                    @Override
                    public int index(int i, @NonNull Mutimedia mutimedia) {
                        // "ols_square" uses the first adapter; any other value, null included,
                        // uses the second.
                        return !"ols_square".equals(mutimedia.type) ? 1 : 0;
                    }
                });

        getAdapter().register(ToolGroup.class, new SchoolToolBinder(this));

        getAdapter().register(LessonPage.class, new MicroclassBinder(this));
        // Stored so addTipItems can prepare tip state on the binder that will draw it.
        toolItemAdapter = new TipsSectionAdapter(this);
        getAdapter().register(TipGroup.class, toolItemAdapter);

        getAdapter().register(TextList.class, new AnnouncementItem(this));
        // Draws GroupPage rows built with type 1 in addOnlineSchoolItems and type 2 in
        // addAccompanyItems.
        multiAdapter = new TabGroupsBinder(this);
        getAdapter().register(GroupPage.class, multiAdapter);
    }

    @Override
    protected void addMyLessonItems(Items oldItems, JsonElement holder) {
        // Rows are added as section header, then banner (forced to type 1 for the section binder),
        // then the lesson list.
        LessonPage page = new Gson()
                .fromJson(holder, LessonPage.class);
        if (page.section != null) {
            oldItems.add(page.section);
        }
        if (page.banner != null) {
            page.banner.type = 1;
            oldItems.add(page.banner);
        }
        if (page.list != null)
            oldItems.add(page);
    }

    @Override
    protected void addToolItems(Items oldItems, JsonElement holder) {
        // Replaced on every rebuild, so refreshToolItem always edits the instance currently in the
        // list.
        toolSection = new Gson().fromJson(holder, ToolGroup.class);
        if (toolSection.section != null) {
            oldItems.add(toolSection.section);
        }
        if (toolSection.list != null) {
            oldItems.add(toolSection);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshToolItem(ToolItemListEvent event) {
        if (getItems() == null || toolSection == null)
            return;
        // The position is taken before the list is swapped so the same row is redrawn.
        int position = getItems().indexOf(toolSection);
        // Keeps the first tool and appends the event's items. Example: [m, a, b, c] with event [d,
        // e] becomes [m, d, e]. An empty list makes subList throw.
        List<ToolItemInfo> subList = toolSection.list.subList(0, 1);
        subList.addAll(event.toolItemList);
        toolSection.list = subList;
        getAdapter().notifyItemChanged(position);
    }

    @Override
    protected void addBannerItems(Items oldItems, JsonElement holder) {
        VideoBanner page = new Gson().fromJson(holder, VideoBanner.class);
        // With banner looping on, a single entry is duplicated. Example: one slide becomes two
        // identical slides.
        if (page.list.isEmpty())
            return;
        if (AppUtils.isBannerLoopEnabled(activity) && (page.list.size() == 1)) {
            page.list.add(page.list.get(0));
        }
        // Type 0 routes top banners to BannerItem index 0.
        page.type = 0;
        oldItems.add(page);
    }

    @Override
    protected void addGridItems(Items oldItems, JsonElement holder) {
        SubtitleBannerPage page = new Gson()
                .fromJson(holder, SubtitleBannerPage.class);
        // The page's own type is not set here, so the GridBinder choice comes from the parsed
        // JSON.
        if (page.section != null)
            oldItems.add(page.section);
        if (page.banner != null && !page.banner.list.isEmpty()) {
            page.banner.type = 1;
            oldItems.add(page.banner);
        }
        if (page.list != null)
            oldItems.add(page);
    }

    @Override
    protected void addHorizontalScrollItems(Items oldItems, JsonElement holder) {
        ImagePage page = new Gson().fromJson(holder, ImagePage.class);
        if (page.section != null)
            oldItems.add(page.section);
        if (page.banner != null && !page.banner.list.isEmpty()) {
            page.banner.type = 1;
            oldItems.add(page.banner);
        }
        // Unlike addGridItems, an empty list adds no row here.
        if (page.list != null && !page.list.isEmpty())
            oldItems.add(page);
    }

    @Override
    protected void addOnlineSchoolItems(Items oldItems, JsonElement holder) {
        BannerSectionPage page = new Gson()
                .fromJson(holder, BannerSectionPage.class);
        if (page.section != null)
            oldItems.add(page.section);
        if (page.banner != null && !page.banner.list.isEmpty()) {
            page.banner.type = 1;
            oldItems.add(page.banner);
        }
        // Groups become a GroupPage placed between banner and list. Type 1 matches the
        // onGroupSelected case that forwards to toolAdapter.
        if (page.groups != null) {
            GroupPage groups = new GroupPage();
            groups.type = 1;
            groups.list = page.groups;
            oldItems.add(groups);
        }
        if (page.list != null)
            oldItems.add(page);
    }

    @Override
    protected void addFooterItems(Items oldItems, JsonElement holder) {
        List<String> list = new Gson().fromJson(holder, new TypeToken<List<String>>() {}.getType());
        // Example: three strings give nextInt(3), picking index 0 to 2. A new Random on each
        // rebuild means the footer text can change every time.
        if (list.size() > 0) {
            TextModel page = new TextModel();
            page.text = list.get(new Random().nextInt(list.size()));
            oldItems.add(page);
        }
    }

    @Override
    protected void addMyClassLessonItems(Items oldItems, JsonElement holder) {

    }

    @Override
    protected void addMineColumnItems(Items oldItems, JsonElement holder) {
        // Unlike addNormalColumnItems, no section header is added, and type 1 selects the second
        // MutilGridBinder.
        SpanGridPage page = new Gson()
                .fromJson(holder, SpanGridPage.class);
        if (page.list != null) {
            page.type = 1;
            oldItems.add(page);
        }
    }

    @Override
    protected void addDocumentItems(Items oldItems, JsonElement holder) {
        CardListPage page = new Gson().fromJson(holder, CardListPage.class);
        if (page.section != null) {
            oldItems.add(page.section);
        }
        // Section banners are added only when they hold entries, and are forced to type 1.
        if (page.banner != null && !page.banner.list.isEmpty()) {
            page.banner.type = 1;
            oldItems.add(page.banner);
        }
        if (page.list != null)
            oldItems.add(page);
    }

    @Override
    protected void addAccompanyItems(Items oldItems, JsonElement holder) {
        BannerGroupPage page = new Gson()
                .fromJson(holder, BannerGroupPage.class);
        if (page.section != null)
            oldItems.add(page.section);
        if (page.banner != null && !page.banner.list.isEmpty()) {
            page.banner.type = 1;
            oldItems.add(page.banner);
        }
        // Type 2 matches the onGroupSelected case that forwards to groupAdapter.
        if (page.groups != null) {
            GroupPage groups = new GroupPage();
            groups.type = 2;
            groups.list = page.groups;
            oldItems.add(groups);
        }
        if (page.list != null)
            oldItems.add(page);
    }

    @Override
    protected void addMyClassInfoItems(Items oldItems, JsonElement holder) {

    }

    @Override
    protected void addClickReadItems(Items oldItems, JsonElement holder) {

    }

    /**
     * Adds no rows; this category's data is consumed instead by processMyOnlineSchool on network
     * responses.
     */
    @Override
    protected void addMyOnlineSchoolItems(Items oldItems, JsonElement holder) {

    }

    @Override
    protected void addOlessonRegionItems(Items oldItems, JsonElement holder) {
        BigImagePage page = new Gson()
                .fromJson(holder, BigImagePage.class);
        // Adds the section header, then the page, with no checks on either.
        oldItems.add(page.section);
        oldItems.add(page);
    }

    @Override
    protected void addOlessonBestZoneItems(Items oldItems, JsonElement holder) {
        ArticlePage page = new Gson().fromJson(holder, ArticlePage.class);
        oldItems.add(page);
    }

    @Override
    protected void addPersonBannerItems(Items oldItems, JsonElement holder) {

    }

    @Override
    protected void addClassCircleItems(Items oldItems, JsonElement holder) {

    }

    @Override
    protected void addOlessonListAreaItems(Items oldItems, JsonElement holder) {
        // An empty or missing list adds only the section header.
        Mutimedia page = new Gson().fromJson(holder, Mutimedia.class);
        if (page.section != null)
            oldItems.add(page.section);
        if (page.list != null && page.list.size() > 0) {
            page.type = page.list.get(0).type; //通过第一个元素的类型确定需要的布局
            oldItems.add(page);
        }
    }

    @Override
    protected void addNormalColumnItems(Items oldItems, JsonElement holder) {
        SpanGridPage page = new Gson()
                .fromJson(holder, SpanGridPage.class);
        // A blank SectionHeader is added when the JSON has none, so a normal column always starts
        // with a header row.
        if (page.section == null) {
            oldItems.add(new SectionHeader());
        } else {
            oldItems.add(page.section);
        }
        if (page.list != null) {
            page.type = 0;
            oldItems.add(page);
        }
    }

    @Override
    protected void addDiyihhItems(Items oldItems, JsonElement holder) {
    }

    @Override
    protected void addTipItems(Items oldItems, JsonElement holder) {
        TipGroup page = new Gson()
               .fromJson(holder, TipGroup.class);
        // Tip state must be prepared before the item reaches the adapter and is bound.
        toolItemAdapter.prepareTipState(page);
        oldItems.add(page);
    }

    @Override
    protected void addAnnouncementItems(Items oldItems, JsonElement holder) {
        //公告
        TextList data = new
                Gson().fromJson(holder, TextList.class);
        oldItems.add(data);
    }

    //////////////////////////// 卡片/网格等分组视图 ////////////////////////////

    @Override
    public void onGroupSelected(String group, int type) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The first visible row and its offset are captured before super and selectGroup change
        // row contents. This lets the scroll position be restored afterwards.
        int position = layoutManager.findFirstVisibleItemPosition(); //当前显示区域第一个item
        View view = layoutManager.findViewByPosition(position); //当前显示区域的第一个view
        int offset = getScrollOffset(view);
        super.onGroupSelected(group, type);
        // Type 1 goes to the online-school binder and type 2 to the accompany binder; other types
        // only reach super.
        switch (type) {
            case 1:
                toolAdapter.selectGroup(group);
                break;
            case 2:
                groupAdapter.selectGroup(group);
                break;
            default:
                break;
        }

        // trackScroll stays cleared from the selection until the restore in the pre-draw callback.
        trackScroll = false;
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the restore runs on exactly one pre-draw.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                layoutManager.scrollToPositionWithOffset(position, offset);
                trackScroll = true;
                // Cancelling this frame lets the next draw show the restored position.
                return false; //返回false，这次绘制会被取消
            }
        });
    }

    private int getScrollOffset(View view) {
        int top[] = new int[2];
        // Example with a header: headerTop 100, height 60, translation 0, view top 130 gives 130 -
        // 160 = -30. This is flipped to 30 because translation is zero.
        if (getStickyHeader() != null) {
            getStickyHeader().getLocationOnScreen(top);
            int headerTop = top[1];
            view.getLocationOnScreen(top);
            int offset = top[1] - (getStickyHeader().getHeight() + headerTop + getStickyHeader().getCurrentTranslationY());
            if (getStickyHeader().getCurrentTranslationY() == 0) {
                offset = -offset;
            }
            return offset;
        }
        // Without a header: RecyclerView top 200 and view top 150 give -50, the part of the row
        // scrolled above the list.
        recyclerView.getLocationOnScreen(top);
        int recyclerTop = top[1];
        view.getLocationOnScreen(top);
        return top[1] - recyclerTop;
    }

    @Override
    protected void onLayoutReady(ViewGroup mContainer) {
    }

}
