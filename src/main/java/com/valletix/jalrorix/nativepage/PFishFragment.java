/*
 * Builds a page of class, course, lesson and book sections from server JSON on top of
 * PBaseFragment, and keeps the book section in step with local book downloads. registerBinders
 * maps each model class to a binder. The add*Items hooks parse each JSON block with Gson and add a
 * section header, then the model or a fallback banner. createView and showContent place a
 * PagerHeaderView and a hidden explain view in the action bar. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, turns book SDK events into updates of the matching
 * BookStudyItem through the BookSection binder. mergeLocalBooks reconciles server book entries
 * with books known to BookManager, and the course block also triggers a rate-limited schedule
 * request whose result is stored in preferences and announced over EventBus.
 */
package com.valletix.jalrorix.nativepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.BookIdEvent;
import com.valletix.jalrorix.event.HideEvent;
import com.valletix.jalrorix.event.UserTipEvent;
import com.valletix.jalrorix.nativepage.adapter.ClassZoneBinder;
import com.valletix.jalrorix.nativepage.adapter.BookSection;
import com.valletix.jalrorix.nativepage.adapter.LoginHeaderBinder;
import com.valletix.jalrorix.nativepage.adapter.MyClassInfoAdapter;
import com.valletix.jalrorix.nativepage.adapter.MyClassLessonAdapter;
import com.valletix.jalrorix.nativepage.adapter.OnlineSchoolBinder;
import com.valletix.jalrorix.nativepage.model.BookStudyPage;
import com.valletix.jalrorix.nativepage.model.ClassGroupPage;
import com.valletix.jalrorix.nativepage.model.CourseRemindPage;
import com.valletix.jalrorix.nativepage.model.CoursePage;
import com.valletix.jalrorix.nativepage.model.IconRowItem;
import com.valletix.jalrorix.nativepage.model.NumberedPage;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.net.api.ApiService;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.utils.TokenUtil;
import com.valletix.jalrorix.weikecache.OfflineCacheActivity;
import com.valletix.jalrorix.view.PagerHeaderView;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;

import java.util.List;
import java.util.ListIterator;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.downloader.DownloadInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PFishFragment extends PBaseFragment {
    /**
     * Created in createView; getScrollOffset and showContent use it directly, so they assume
     * createView ran with an action bar.
     */
    private PagerHeaderView pagerView;
    /**
     * Makes sure only the first non-empty tip is posted for this fragment instance.
     */
    private boolean eventPosted;
    private OffsetListener offsetListener;
    /**
     * Set in registerBinders; the receiver, the scroll callback and updateBook all call it.
     */
    private BookSection downloadBinder;
    private ClassZoneBinder writeBinder;
    private OnlineSchoolBinder classBinder;
    private MyClassInfoAdapter headerBinder;
    /**
     * Inflated in createView and handed to the class-info binder as its tooltip view.
     */
    private RelativeLayout explainView;
    /**
     * Handles two book SDK actions: download progress, with a DownloadInfo in the downloadInfo
     * extra, and book events carrying a bookid extra.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalrorix.booksdk.action.DOWNLOAD_EVENT".equals(action)) {
                DownloadInfo downloadInfo = intent.getParcelableExtra("downloadInfo");
                // Events without an id can't be matched to a listed book, so they are dropped.
                if (downloadInfo == null || downloadInfo.id == null) {
                    return;
                }
                String bookId = downloadInfo.id;

                BookStudyPage.BookStudyItem bookStudyItem = findBookItem(bookId);

                // State 4 rebuilds the book entry from BookManager instead of passing the event
                // on. State 5 with a URL not containing archive records that URL as
                // download_error_book and still updates the item; other state 5 events are
                // ignored. Every other state goes straight to the binder.
                switch (downloadInfo.state) {
                    case 4: {
                        if (bookStudyItem != null) {
                            bookStudyItem.hasUpdate = false;
                        }
                        PrefUtils.putLong(context, "query_time", 0L);
                        PrefUtils.putString(context, "download_error_book", "");
                        // Re-reads the book, adds or replaces its list entry and refreshes the
                        // whole adapter.
                        updateBook(bookId);
                        return;
                    }
                    case 5: {
                        if (downloadInfo.url != null && !downloadInfo.url.contains("archive")) {
                            PrefUtils.putString(context, "download_error_book", downloadInfo.url);
                            break;
                        }
                        return;
                    }
                    default:
                        break;
                }
                // bookStudyItem can be null here when no listed book matches the id; the binder
                // receives it as it is.
                downloadBinder.updateBookItem(bookStudyItem, downloadInfo);

            } else if ("com.jalrorix.booksdk.action.jxb_event".equals(action)) {
                String bookId = intent.getStringExtra("bookid");
                if (bookId == null) {
                    return;
                }
                BookStudyPage.BookStudyItem bookStudyItem = findBookItem(bookId);
                // Unlike download events, book events for books that are not in the list go no
                // further.
                if (bookStudyItem == null) {
                    return;
                }
                downloadBinder.updateBookItem(bookStudyItem, intent);
            }
        }
    };

    /**
     * Scans every BookStudyPage in the adapter; an entry matches on either bookid or
     * publish_bookid, the first match wins, and null means no match. Example: an event carrying a
     * publish id finds the entry whose publish_bookid equals it even if its bookid differs.
     */
    private BookStudyPage.BookStudyItem findBookItem(String bookId) {
        List<?> items = getAdapter().getItems();
        for (Object o : items) {
            if (o instanceof BookStudyPage) {
                BookStudyPage bookStudyPage = (BookStudyPage) o;
                for (BookStudyPage.BookStudyItem bsp : bookStudyPage.list) {
                    if (bsp.bookListItem != null && (bookId.equals(bsp.bookListItem.bookid) || bookId.equals(bsp.bookListItem.publish_bookid))) {
                        return bsp;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getScrollOffset() {
        // Example: with the header at rest (translation 0) the offset is 0; once it has moved at
        // all, the offset is minus its full translatable height, not the partial amount.
        return pagerView.getCurrentTranslationY() == 0 ? 0 : -pagerView.getCanTranslationHeight();
    }

    @Override
    protected void onScrollPositionChanged(int state, int offset) {
        super.onScrollPositionChanged(state, offset);
        // The listener is optional; the book list is refreshed on every scroll change either way.
        if (offsetListener != null) {
            offsetListener.onScrollPositionChanged(state, offset);
        }
        downloadBinder.refreshBookList();
    }

    public void setOffsetListener(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    /**
     * Acts on the first BookStudyPage only. A null bookId re-merges local books; otherwise the
     * book is fetched from BookManager, marked status 1, and either appended or swapped into the
     * matching entry. contains and indexOf compare with BookStudyItem.equals, which decides
     * whether the new item counts as already present.
     */
    private void updateBook(String bookId) {
        List<?> items = getAdapter().getItems();
        for (Object o : items) {
            if (!(o instanceof BookStudyPage)) {
                continue;
            }
            BookStudyPage bookStudyPage = (BookStudyPage) o;
            BookItem bookItem;
            if (bookId == null) {
                mergeLocalBooks(bookStudyPage);
            } else {
                bookItem = BookManager.getInstance().findBook(getContext(), bookId);
                BookStudyPage.BookStudyItem bookStudyItem = new BookStudyPage.BookStudyItem();
                bookStudyItem.bookListItem = bookItem;
                bookStudyItem.hasUpdate = BookDownloadUtils.hasUpdate(bookItem);
                bookItem.status = 1;
                if (!bookStudyPage.list.contains(bookStudyItem)) {
                    // A new entry's book_state comes from the charge flag alone, 1 when charged
                    // and 0 otherwise; an existing entry keeps its state and only takes the new
                    // book.
                    bookStudyItem.book_state = bookItem.charge ? 1 : 0;
                    bookStudyPage.list.add(bookStudyItem);
                } else {
                    int i = bookStudyPage.list.indexOf(bookStudyItem);
                    if (i != -1) {
                        bookStudyPage.list.get(i).bookListItem = bookItem;
                    }
                }
            }
            // The binder is flagged before the adapter refresh, and the loop ends after the first
            // page.
            downloadBinder.setRefresh(true);
            getAdapter().notifyDataSetChanged();
            break;
        }

    }

    /**
     * Reloads the whole page on the main thread whenever a BookIdEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookStartDownload(BookIdEvent event) {
        loadPage(true);
    }

    @Override
    protected void onUserTip(String tip) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        // The flag is not reset anywhere in this class, so later tips are dropped for the life of
        // the fragment.
        if (!eventPosted) {
            eventPosted = true;
            EventBus.getDefault().post(new UserTipEvent(tip));
        }
    }


    @Override
    protected void createView(ViewGroup actionBar) {
        // The header pieces are built only when the base class passes an action bar.
        if (actionBar != null) {
            setCustomHeader(true);
            Context context = actionBar.getContext();
            explainView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.native_pager_explain, null);
            // The explain view wraps its content, has native_page_margin on the left and right,
            // and starts invisible.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.native_page_margin), 0,
                    (int) context.getResources().getDimension(R.dimen.native_page_margin), 0);
            explainView.setLayoutParams(layoutParams);
            TextView explain = explainView.findViewById(R.id.tv_explain);
            explain.setTextAppearance(actionBar.getContext(), R.style.font_ffffff_14);
            explainView.setVisibility(View.INVISIBLE);
            actionBar.addView(explainView);
            // headerBinder exists once registerBinders has run, and it is pointed at the newly
            // inflated explain view.
            if (headerBinder != null) {
                headerBinder.bindTooltip(explainView);
            }

            pagerView = new PagerHeaderView(context);
            // The header follows recyclerView, which must already exist when createView runs.
            pagerView.bindRecyclerView(recyclerView);
            pagerView.setPagerType(1);
            actionBar.addView(pagerView);

            // The write-something view is added to the action bar on its own and fills it.
            View v = pagerView.getWriteSomethingView();
            v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            actionBar.addView(v);
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        // Title, search and write-something data are refreshed from the loaded page each time
        // content is shown.
        pagerView.setTitle(getDisplayName());
        pagerView.setSearchInfo(getSearchJson());
        pagerView.setWriteSomethings(getWriteSomethingJson());
        pagerView.setOnWriteSomethingListener(new PagerHeaderView.WriteSomethingListener() {

            @Override
            public void onWriteSomethingClick(JsonElement write) {
                // The clicked element goes back to the base class's click handling as a JSON
                // string.
                handleJsonClick(write.toString());
            }

        });
        pagerView.setOnWatchCacheListener(new PagerHeaderView.WatchCacheListener() {
            @Override
            public void onCacheClick(JsonElement json) {
                // A click that arrives after the fragment is detached does nothing.
                if (getActivity() == null) {
                    return;
                }
                getActivity().startActivity(new Intent(getActivity(), OfflineCacheActivity.class));
            }
        });
        // A zero-delay post defers the header reset to a later message on the main thread, after
        // the current work finishes.
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                pagerView.resetTranslation();
            }
        },0);
        // The explain view is hidden again every time content is shown.
        explainView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String[] getBroadcastActions() {
        // The only action listed is the one onTabChanged acts on.
        return new String[]{
                "broadcast_grp_unread",
        };
    }

    @Override
    protected void onTabChanged(String action) {
        if ("broadcast_grp_unread".equals(action)) {
            // Either binder is null until registerBinders runs, so each one is checked.
            if (writeBinder != null) {
                writeBinder.refresh();
            }
            if (classBinder != null) {
                classBinder.refresh();
            }
        }
    }

    @Override
    protected void registerBinders() {
        super.registerBinders();
        // bindTooltip receives explainView as it is at this point; when createView runs later, it
        // binds the view again.
        writeBinder = new ClassZoneBinder(this);
        getAdapter().register(ClassGroupPage.class, writeBinder);
        downloadBinder = new BookSection(this);
        getAdapter().register(BookStudyPage.class, downloadBinder);
        headerBinder = new MyClassInfoAdapter(this);
        headerBinder.bindTooltip(explainView);
        getAdapter().register(NumberedPage.class, headerBinder);
        getAdapter().register(CourseRemindPage.class, new MyClassLessonAdapter(this));
        classBinder = new OnlineSchoolBinder(this);
        getAdapter().register(CoursePage.class, classBinder);
        getAdapter().register(IconRowItem.class, new LoginHeaderBinder(this));
    }

    @Override
    protected void addClassCircleItems(Items items, JsonElement data) {
        // The list is added whenever it is non-null, even if it is empty.
        ClassGroupPage classGroupPage = new Gson().fromJson(data, ClassGroupPage.class);
        if (classGroupPage.section != null) {
            items.add(classGroupPage.section);
        }
        if (classGroupPage.list != null) {
            items.add(classGroupPage);
        }
    }

    @Override
    protected void addMyOnlineSchoolItems(Items items, JsonElement data) {
        CoursePage coursePage = new Gson().fromJson(data, CoursePage.class);
        if (coursePage.section != null) {
            items.add(coursePage.section);
        }
        // An empty or missing course list counts as no data, and the banner, if any, is shown with
        // type 1 instead.
        if (coursePage.list != null && !coursePage.list.isEmpty()) {
            items.add(coursePage);
            // classBinder gets the page right away, then every course's classid is collected into
            // one schedule request.
            classBinder.updateOffset(coursePage);
            //拉取视频课列表信息
            JsonArray jsonArray = new JsonArray();
            for (CoursePage.CourseStateItem courseStateItem : coursePage.list) {
                jsonArray.add(courseStateItem.classid);
            }
            if (jsonArray.size() > 0) {
                loadSchedule(jsonArray);
            }
        } else {
            if (coursePage.banner != null) {
                coursePage.banner.type = 1;
                items.add(coursePage.banner);
            }
        }
    }

    private void loadSchedule(JsonArray jsonArray) {
        Logger2.debug("getClassSchedule");
        // The host activity is needed for preferences and the API service.
        if (activity == null) return;
        //时间限制
        long time = PrefUtils.getLong(activity, "get_vs_schedule_time", 0L);
        long curTime = System.currentTimeMillis();
        // Example: a call 90 s after the last stored request (90000 < 120000 ms) returns without
        // fetching. The timestamp is saved before the request is sent, so a failed call also
        // blocks retries for two minutes.
        if (curTime - time < 2 * 60 * 1000) {
            Logger2.debug("getClassSchedule time limit 120s");
            return;
        }
        PrefUtils.putLong(activity, "get_vs_schedule_time", curTime);
        JsonObject request = new JsonObject();
        request.add("vs_class_ids", jsonArray);
        // The request runs on the io scheduler and its result arrives on the main thread.
        ApiService apiService = ApiFactory.createDefaultService(activity);
        apiService.getClassSchedule(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonElement>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        // The raw response is kept as a string in preferences before the HideEvent
                        // is posted; nothing is stored once the activity is gone.
                        if (jsonElement != null && activity != null) {
                            PrefUtils.putString(activity, "vs_schedule_video", jsonElement.toString());
                            EventBus.getDefault().post(new HideEvent());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the stored timestamp still holds off the
                        // next request for two minutes.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void addClickReadItems(Items items, JsonElement data) {
        BookStudyPage bookStudyPage = new Gson().fromJson(data, BookStudyPage.class);
        // Local books are merged before choosing what to show, so a page with no server books but
        // some downloaded ones still shows the list.
        mergeLocalBooks(bookStudyPage);
        if (bookStudyPage.list != null && bookStudyPage.list.size() != 0) {
            if (bookStudyPage.section != null) {
                // The header's bottom margin is zeroed only when the list follows it.
                bookStudyPage.section.bottomMargin = 0;
                items.add(bookStudyPage.section);
            }
            items.add(bookStudyPage);
        } else {
            if (bookStudyPage.section != null) {
                items.add(bookStudyPage.section);
            }
            if (bookStudyPage.banner != null) {
                bookStudyPage.banner.type = 1;
                items.add(bookStudyPage.banner);
            }
        }

    }

    /**
     * Runs two passes when the list is non-null. First it removes entries with book_state 0 or 1
     * whose book BookManager lacks or reports with status 0 or 5; entries in other states stay.
     * Then each active local book is either appended as a new entry with its id, update flag and
     * state set, or, if an equal entry exists, that entry takes the book and a fresh update flag.
     */
    private void mergeLocalBooks(BookStudyPage bookStudyPage) {
        if (bookStudyPage.list != null) {
            ListIterator<BookStudyPage.BookStudyItem> iterator = bookStudyPage.list.listIterator();
            while (iterator.hasNext()) {
                BookStudyPage.BookStudyItem bookStudyItem = iterator.next();
                if (bookStudyItem.book_state == 0 || bookStudyItem.book_state == 1) {
                    // bookListItem is read here, so entries in states 0 and 1 are expected to
                    // carry one.
                    BookItem item = BookManager.getInstance().findBook(getContext(), bookStudyItem.bookListItem.bookid);
                    if (item == null || item.status == 0 || item.status == 5) {
                        iterator.remove();
                    }
                }
            }

            List<BookItem> localBooks = BookManager.getInstance().loadActiveBooks(getContext());
            if (localBooks != null) {
                for (BookItem book : localBooks) {
                    BookStudyPage.BookStudyItem bookStudyItem = new BookStudyPage.BookStudyItem();
                    bookStudyItem.bookListItem = book;
                    if (!bookStudyPage.list.contains(bookStudyItem)) {
                        bookStudyItem.hasUpdate = BookDownloadUtils.hasUpdate(book);
                        // Example: page id p and bookid a_b give p_a-b, so the only underscore
                        // separates the page id from the book id.
                        bookStudyItem.id = bookStudyPage.id + "_" + book.bookid.replaceAll("_", "-");
                        updateBookState(book, bookStudyItem);
                        bookStudyPage.list.add(bookStudyItem);
                    } else {
                        int i = bookStudyPage.list.indexOf(bookStudyItem);
                        if (i != -1) {
                            BookStudyPage.BookStudyItem storedItem = bookStudyPage.list.get(i);
                            storedItem.hasUpdate = BookDownloadUtils.hasUpdate(book);
                            storedItem.bookListItem = book;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void addDiyihhItems(Items items, JsonElement data) {
        // Only the first element of list becomes an IconRowItem. A cast or parse failure inside
        // the try is logged and adds nothing.
        JsonObject jsonObject = (JsonObject) data;
        JsonArray jsonArray;
        try {
            jsonArray = (JsonArray) jsonObject.get("list");
            if (jsonArray == null || jsonArray.size() <= 0) {
                return;
            }
            JsonElement jsonElement = jsonArray.get(0);
            items.add(new Gson().fromJson(jsonElement, IconRowItem.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Free books get state 0. A charged book gets 2 when either its tape or click token is still
     * valid at the current time, and 1 otherwise, which includes having no token at all.
     */
    private void updateBookState(BookItem bookItem, BookStudyPage.BookStudyItem bookStudyItem) {
        if (bookItem.charge) {
            long curTime = System.currentTimeMillis();
            String tape = null;
            String click = null;
            Context context = getContext();
            String usercode = AppUtils.getUserCode(context);
            // Tokens are stored per user and looked up only for a signed-in user (code not "0").
            // Otherwise both stay null and the book counts as 1.
            if(!"0".equals(usercode)){
                tape = PrefsUtil.getAccessToken(context, bookItem.bookid, "tape", usercode);
                click = PrefsUtil.getAccessToken(context, bookItem.bookid, "click", usercode);
            }
            if (TextUtils.isEmpty(tape) && TextUtils.isEmpty(click)) {
                bookStudyItem.book_state = 1;
            } else {
                boolean isTapeExpired = !com.valletix.jalrorix.utils.TokenUtil.isTokenValid(bookItem.bookid, tape, curTime);
                boolean isClickExpired = !TokenUtil.isTokenValid(bookItem.bookid, click, curTime);
                // Example: an expired tape token with a valid click token gives 2, and both
                // expired gives 1.
                bookStudyItem.book_state = isTapeExpired && isClickExpired ? 1 : 2;
            }
        } else {
            bookStudyItem.book_state = 0;
        }
    }

    @Override
    protected void addMyClassInfoItems(Items items, JsonElement data) {
        // Follows the course block's pattern: the header, then the list when non-empty, otherwise
        // a banner with type 1.
        NumberedPage numberedPage = new Gson().fromJson(data, NumberedPage.class);
        if (numberedPage.section != null) {
            items.add(numberedPage.section);
        }
        if (numberedPage.list != null && numberedPage.list.size() > 0) {
            items.add(numberedPage);
        } else {
            if (numberedPage.banner != null) {
                numberedPage.banner.type = 1;
                items.add(numberedPage.banner);
            }
        }
    }

    @Override
    protected void addMyClassLessonItems(Items items, JsonElement data) {
        // Lesson reminders get no header item, only a non-empty list or the banner.
        CourseRemindPage classLessonPage = new Gson().fromJson(data, CourseRemindPage.class);
        if (classLessonPage.list != null && classLessonPage.list.size() > 0) {
            items.add(classLessonPage);
        } else {
            if (classLessonPage.banner != null) {
                classLessonPage.banner.type = 1;
                items.add(classLessonPage.banner);
            }
        }
    }

    @Override
    protected void addTipItems(Items items, JsonElement data) {
        super.addTipItems(items, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter covers both book SDK actions handled by downloadReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalrorix.booksdk.action.jxb_event");
        filter.addAction("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
        Context context = getContext();
        if (context != null) {
            // From TIRAMISU on, a receiver registered at runtime must say whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(downloadReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        if (context != null) {
            // Pairs with the registration in onCreate, and it too is skipped when there is no
            // context.
            context.unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Lets a host follow scroll changes; only one listener is kept, and setting another replaces
     * it.
     */
    public interface OffsetListener {
        void onScrollPositionChanged(int state, int offset);
    }
}
