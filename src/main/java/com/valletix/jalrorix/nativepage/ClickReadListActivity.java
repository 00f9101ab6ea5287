/*
 * Shows textbooks for click-reading, grouped by publisher, for one grade and semester, in a
 * RecyclerView with a floating grade and publisher menu. onCreate sets up the list and menu, then
 * loadGradeList reads grade groups on an IO thread from the cached system config or a bundled
 * asset. applyGradeSections then picks the saved grade's vdir and page, and loadBookList zips
 * brand data with the book catalog, each taken from a 30-minute file cache or else the network.
 * showCatalogFromJson filters and relabels the catalog, and renderItems rebuilds the shared items
 * list as brand header, grade row, sections and feedback footer. Menu callbacks change vdir, page,
 * version or items, and either reload the list or patch rows by position.
 */
package com.valletix.jalrorix.nativepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.book.SearchActivity;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.base.AbsPayActivity;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.model.AppConfig.GradeGroup;
import com.valletix.jalrorix.model.AppConfig.GradeOption;
import com.valletix.jalrorix.model.AppConfig.GradeSection;
import com.valletix.jalrorix.model.BrandData;
import com.valletix.jalrorix.model.HomePage.PublisherInfo;
import com.valletix.jalrorix.nativepage.adapter.BrandAreaBinder;
import com.valletix.jalrorix.nativepage.adapter.ClickReadBookBinder;
import com.valletix.jalrorix.nativepage.adapter.FeedbackBinder;
import com.valletix.jalrorix.nativepage.adapter.PlaceholderBinder;
import com.valletix.jalrorix.nativepage.adapter.SelectMenuBinder;
import com.valletix.jalrorix.nativepage.listadapter.BrandAdapter;
import com.valletix.jalrorix.nativepage.model.PlaceholderItem;
import com.valletix.jalrorix.nativepage.model.PlaceholderModel;
import com.valletix.jalrorix.nativepage.view.LoadStateView;
import com.valletix.jalrorix.nativepage.view.ReadSelectMenu;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookCatalog;
import jalrorix.booksdk.bean.BookItem;

/**
 * Serves as listener for the brand area, the grade row inside the list, the feedback footer and
 * the floating ReadSelectMenu, so all their clicks arrive in the callbacks at the end of the
 * class.
 */
public class ClickReadListActivity extends AbsPayActivity implements BrandAdapter.OnItemClickListener2, SelectMenuBinder.SelectMenuListener, FeedbackBinder.FeedbackListener, ReadSelectMenu.SelectMenuListener {

    @BindView(R.id.rootview)
    RelativeLayout rootView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.search_text)
    TextView searchView;
    @BindView(R.id.scanner)
    ImageView scannerView;

    private MultiTypeAdapter adapter;
    /**
     * Backing list of the adapter; renderItems fills it in a fixed order, so position 1 is the
     * grade row whenever brandData was set, which onPublisherSelected, scrollToTop and
     * scrollToSection depend on.
     */
    private Items items;
    private LinearLayoutManager layoutManager;
    private ReadSelectMenu selectMenu;
    private LoadStateView loadStateView;

    private Disposable loadDisposable, listDisposable;

    private List<GradeSection> gradeSections = new ArrayList<>(); // 年级信息缓存
    /**
     * Pixel value of 44 dp from initSelectMenu; scrollToSection places the chosen section this
     * many pixels below the top of the list.
     */
    private int headerOffset;
    /**
     * Current selection shown in the grade row; applyGradeSections sets the defaults and
     * onContentSelected and onPublisherSelected change it.
     */
    private String gradeName, semester, version;
    /**
     * Query values for the book list URL; because that URL also names the cache file, each vdir
     * and page pair has its own cache entry.
     */
    private String vdir, page;
    /**
     * Serves both as request URL and as cache-file key for the brand data.
     */
    private String brandPublishUrl;
    /**
     * Set before the catalog is filtered, since filterCatalog reads its publisher map.
     */
    private BrandData brandData;
    private BookCatalog bookCatalog;
    /**
     * Written on the IO thread by loadGradeSections and read by onFeedbackClick; stays null when
     * no cached config exists.
     */
    private AppConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusIcon(true);
        setContentView(R.layout.native_page_activity_click_read);
        ButterKnife.bind(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(0, null, 1);
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanner();
            }
        });
        String httpBaseUrl = AppUtils.getHttpBaseUrl(this);
        brandPublishUrl = httpBaseUrl + "/appnative/brand_publish";
        initRecyclerView();
        initSelectMenu();
        // Runs last because its callbacks use loadStateView and selectMenu, which the two calls
        // above create.
        loadGradeList();
    }

    private void initRecyclerView() {
        items = new Items();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Every scroll re-checks whether the floating menu should be shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateMenuVisibility();
            }
        });
        // Each item class maps to one binder; the String[] row holds grade name, semester and
        // version in that order.
        adapter = new MultiTypeAdapter();
        adapter.register(BrandData.class, new BrandAreaBinder(this, this));
        adapter.register(String[].class, new SelectMenuBinder(this));
        adapter.register(BookCatalog.CatalogSection.class, new ClickReadBookBinder(this));
        adapter.register(PlaceholderModel.class, new FeedbackBinder(this));
        adapter.register(PlaceholderItem.class, new PlaceholderBinder());
        recyclerView.setAdapter(adapter);
        loadStateView = new LoadStateView(this, rootView);
        // Retry reloads only the book list; the grade selection from the first load is kept.
        loadStateView.setRetryListener(new LoadStateView.RetryListener() {
            @Override
            public void onRetry() {
                loadStateView.hideError();
                loadBookList();
            }
        });
    }

    private void updateMenuVisibility() {
        // 当第一个可见项不是Header时，更新菜单
        int position = layoutManager.findFirstVisibleItemPosition();
        // Position 0 is the top item; RecyclerView's no-position value -1 for an empty list also
        // hides the menu.
        if (position >= 1) {
            selectMenu.showMenuOnly();
        } else {
            selectMenu.hideMenu();
        }
    }

    private void initSelectMenu() {
        selectMenu = new ReadSelectMenu(this, rootView);
        selectMenu.setListener(this);
        headerOffset = com.jalrorix.util.AppUtils.dpToPx(this, 44.0F);
    }


    /**
     * Keeps the sections of groups whose display is 0 or 1, resets the selection to fixed
     * defaults, then looks for the grade key saved in prefs. A match at index 0 of a section's
     * grade list picks the first semester and any other index the second; for example a saved key
     * at index 1 of the second-grade section gives that section's name, 下学期, and that option's
     * path and page.
     */
    private void applyGradeSections(List<GradeGroup> gradeGroups) {
        gradeSections.clear();
        for (GradeGroup group : gradeGroups) {
            if (group.display == 0 || group.display == 1) {
                gradeSections.addAll(group.section);
            }
        }
        // These defaults remain when no grade is saved, no key matches, or the list is empty on
        // the error path.
        vdir = "/v/menu/1a";
        page = "schoolbook";
        gradeName = "一年级";
        semester = "上学期";
        version = "所有版本";
        GradeOption selectedGrade = PrefsUtil.getSelectedGrade(this);
        if (selectedGrade == null) {
            return;
        }
        for (GradeSection section : gradeSections) {
            for (int i = 0; i < section.grade.size(); i++) {
                GradeOption option = section.grade.get(i);
                if (TextUtils.equals(selectedGrade.key, option.key)) {
                    gradeName = section.gradename;
                    semester = i == 0 ? "上学期" : "下学期";
                    version = "所有版本";
                    vdir = option.path;
                    page = option.page;
                    // Leaves only the inner loop; the outer loop keeps running, so a later section
                    // holding the same key overwrites the choice.
                    break;
                }
            }
        }
    }

    /**
     * Runs the grade lookup on an IO thread. A successful result leads on to loadBookList; a
     * failure is logged and the book list loads with the default grade selection.
     */
    private void loadGradeList() {
        loadDisposable = loadGradeSections()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loadStateView.hideError();
                        loadStateView.showLoading();
                    }
                })
                .subscribe(new Consumer<List<GradeGroup>>() {
                           @Override
                           public void accept(List<GradeGroup> grade_list) throws Exception {
                               applyGradeSections(grade_list);
                               loadBookList();
                           }
                       },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger2.e(throwable.toString());
                                // An empty list clears gradeSections and keeps the defaults, so
                                // the menu later receives no grades.
                                applyGradeSections(new ArrayList<GradeGroup>());
                                loadBookList();
                            }
                        });
    }

    private void loadBookList() {
        // zip emits once both sources have produced a value; each source is cache-then-network, so
        // a fresh cache entry skips that request.
        listDisposable = Observable
                .zip(fetchBrandData(), fetchBookCatalog(), new BiFunction<JsonObject, JsonObject, JsonObject>() {
                    @Override
                    public JsonObject apply(JsonObject brandJson, JsonObject catalogJson) throws Exception {
                        Gson gson = new Gson();
                        // Parsed here on the IO thread, so brandData is ready before
                        // showCatalogFromJson runs on the main thread.
                        brandData = gson.fromJson(brandJson, BrandData.class);
                        return catalogJson;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Menu clicks stay off while loading and are turned back on in both the
                        // success and the error branch.
                        selectMenu.disableItemClicks();
                        loadStateView.hideError();
                        loadStateView.showLoading();
                    }
                })
                .subscribe(new Consumer<JsonObject>() {
                           @Override
                           public void accept(JsonObject jsonObject) throws Exception {
                               loadStateView.hideLoading();
                               recyclerView.setVisibility(View.VISIBLE);
                               showCatalogFromJson(jsonObject);
                               selectMenu.enableItemClicks();
                           }
                       },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger2.e("ClickReadListActivity", throwable.toString());
                                loadStateView.hideLoading();
                                // The fallback uses cache files of any age, even past the
                                // 30-minute limit.
                                if (hasCachedData()) {
                                    loadCachedData();
                                    selectMenu.enableItemClicks();
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    // An IOException shows the network error view; any other
                                    // failure shows the no-data view.
                                    if (throwable instanceof IOException) {
                                        loadStateView.showNetworkError();
                                    } else {
                                        loadStateView.showNoData();
                                    }
                                    selectMenu.showMenuOnly();
                                    selectMenu.enableItemClicks();
                                    // A null catalog still loads the grade data into the menu and
                                    // clears its publishers.
                                    renderSelectMenu(null);
                                }
                            }
                        });
    }

    /**
     * Cache first, then network; the network result is written to the cache file before zip
     * receives it, which restarts the 30-minute window.
     */
    private Observable<JsonObject> fetchBrandData() {
        return Observable.concat(cachedJsonObservable(brandPublishUrl), ApiFactory.getService(this).getJson(brandPublishUrl).doOnNext(
                new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject brandJson) throws Exception {
                        File file = FileUtils.getCacheFile(ClickReadListActivity.this, brandPublishUrl);
                        FileUtils.writeFile(brandJson.toString(), file, "utf-8");
                        Logger2.e("ClickReadListActivity", "获取品牌列表");
                    }
                }
        ));
    }

    private Observable<JsonObject> fetchBookCatalog() {
        // Built from the current vdir and page at call time, so a new selection fetches and caches
        // its own list.
        final String bookListUrl = AppUtils.getHttpBaseUrl(this) + "/api/app/tape/bookList?vdir=" + vdir + "&page=" + page;
        return Observable.concat(cachedJsonObservable(bookListUrl), ApiFactory.getService(this).getJson(bookListUrl).doOnNext(
                new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        File file = FileUtils.getCacheFile(ClickReadListActivity.this, bookListUrl);
                        FileUtils.writeFile(jsonObject.toString(), file, "utf-8");
                        BookCatalog bookCatalog = new Gson().fromJson(jsonObject, BookCatalog.class);
                        // Besides the raw JSON cache, every book of the catalog is saved through
                        // BookManager.
                        cacheBooks(ClickReadListActivity.this, bookCatalog);
                        Logger2.e("ClickReadListActivity", "获取书籍列表");
                    }
                }
        ));
    }

    /**
     * Prefers grade_list_data from the cached system config and falls back to gradeListData.json
     * in assets; a null or empty list becomes an error, which loadGradeList answers by loading
     * with defaults.
     */
    private Observable<List<GradeGroup>> loadGradeSections() {
        return Observable.create(new ObservableOnSubscribe<List<GradeGroup>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GradeGroup>> emitter) throws Exception {
                config = SysConfigTask.getCachedConfig(ClickReadListActivity.this);
                List<GradeGroup> grade_list;
                if (config != null && config.grade_list_data != null) {
                    grade_list = config.grade_list_data;
                } else {
                    JsonObject configData = AppUtils.readAssetJson(ClickReadListActivity.this, "gradeListData.json");
                    JsonElement gradeJson = configData.get("grade_list_data");
                    Gson gson = new Gson();
                    grade_list = gson.fromJson(gradeJson, new TypeToken<List<GradeGroup>>() {
                    }.getType());
                }
                if (grade_list != null && grade_list.size() > 0) {
                    emitter.onNext(grade_list);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("grade_list is none"));
                }
            }
        });
    }

    /**
     * A missing or expired file completes with no value, so concat moves on to the network source.
     */
    private Observable<JsonObject> cachedJsonObservable(final String url) {
        return Observable.create(new ObservableOnSubscribe<JsonObject>() {
            @Override
            public void subscribe(ObservableEmitter<JsonObject> emitter) throws Exception {
                File file = FileUtils.getCacheFile(ClickReadListActivity.this, url);
                // A fresh cache entry is emitted without completing, so the network request is skipped
                if (file.exists() && !FileUtils.isExpired(file, 1800000L)) {
                    String cached = FileUtils.readFile(file, "utf-8");
                    emitter.onNext(new JsonParser().parse(cached).getAsJsonObject());
                    Logger2.e("ClickReadListActivity", "读取缓存" + url);
                } else {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Checks only that both cache files exist, not their age; the book list URL is rebuilt exactly
     * as in fetchBookCatalog so it names the same file.
     */
    private boolean hasCachedData() {
        File brandFile = FileUtils.getCacheFile(this, brandPublishUrl);
        String bookListUrl = AppUtils.getHttpBaseUrl(this) + "/api/app/tape/bookList?vdir=" + vdir + "&page=" + page;
        File bookListFile = FileUtils.getCacheFile(this, bookListUrl);
        return brandFile.exists() && bookListFile.exists();
    }

    /**
     * Reads both cache files on an IO thread and packs them into a two-element array, brand first
     * and catalog second, which the main-thread consumer unpacks by index. Read or parse errors
     * are only logged, and the list stays as it was.
     */
    private void loadCachedData() {
        Logger2.e("ClickReadListActivity", "network exception but cache exist");
        Observable.zip(
                Observable.create(new ObservableOnSubscribe<JsonObject>() {
                    @Override
                    public void subscribe(ObservableEmitter<JsonObject> emitter) throws Exception {
                        File file = FileUtils.getCacheFile(ClickReadListActivity.this, brandPublishUrl);
                        String cached = FileUtils.readFile(file, "utf-8");
                        emitter.onNext(new JsonParser().parse(cached).getAsJsonObject());
                        emitter.onComplete();
                    }
                }),
                Observable.create(new ObservableOnSubscribe<JsonObject>() {
                    @Override
                    public void subscribe(ObservableEmitter<JsonObject> emitter) throws Exception {
                        String bookListUrl = AppUtils.getHttpBaseUrl(ClickReadListActivity.this)
                                + "/api/app/tape/bookList?vdir=" + vdir + "&page=" + page;
                        File file1 = FileUtils.getCacheFile(ClickReadListActivity.this, bookListUrl);
                        String cached = FileUtils.readFile(file1, "utf-8");
                        emitter.onNext(new JsonParser().parse(cached).getAsJsonObject());
                        emitter.onComplete();
                    }
                }),
                new BiFunction<JsonObject, JsonObject, JsonArray>() {
                    @Override
                    public JsonArray apply(JsonObject brandJson, JsonObject catalogJson) throws Exception {
                        JsonArray array = new JsonArray();
                        array.add(brandJson);
                        array.add(catalogJson);
                        return array;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<JsonArray>() {
                            @Override
                            public void accept(JsonArray jsonArray) throws Exception {
                                Gson gson = new Gson();
                                brandData = gson.fromJson(jsonArray.get(0), BrandData.class);
                                recyclerView.setVisibility(View.VISIBLE);
                                showCatalogFromJson(jsonArray.get(1));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger2.e("ClickReadListActivity", throwable.toString());
                            }
                        }
                );
    }

    private void showCatalogFromJson(JsonElement catalogJson) {
        Gson gson = new Gson();
        BookCatalog catalog = gson.fromJson(catalogJson, BookCatalog.class);
        catalog = filterCatalog(catalog);
        renderCatalog(catalog);
    }

    /**
     * Keeps a section when at least one of its groups has items; the break stops at that first
     * group, so each section is added once. A kept section's icon and name are replaced from
     * brandData.publisher, keyed by the original sectionname, with any tip appended: title "A" and
     * tip "B" give "A(B)". Sections are changed in place, and the result is also stored in
     * bookCatalog; brandData must be set first, which both callers do.
     */
    private BookCatalog filterCatalog(BookCatalog catalog) {
        BookCatalog result = new BookCatalog();
        result.sections = new ArrayList<>();
        for (BookCatalog.CatalogSection section : catalog.sections) {
            for (BookCatalog.CatalogGroup group : section.section) {
                if (group.item.size() != 0) {
                    String sectionname = section.sectionname;
                    PublisherInfo publisherInfo = brandData.publisher.get(sectionname);
                    if (publisherInfo != null) {
                        section.icon = publisherInfo.icon;
                        String title = publisherInfo.title;
                        if (!TextUtils.isEmpty(publisherInfo.tip)) {
                            title = title + "(" + publisherInfo.tip + ")";
                        }
                        section.sectionname = title;
                    }
                    result.sections.add(section);
                    break;
                }
            }
        }
        bookCatalog = result;
        return result;
    }

    private void renderCatalog(BookCatalog catalog) {
        renderItems(catalog);
        renderSelectMenu(catalog);
    }

    /**
     * Order is brand header if present, grade row, catalog sections, then the feedback footer; the
     * menu visibility check is posted so it runs after the new layout.
     */
    private void renderItems(BookCatalog catalog) {
        items.clear();
        if (brandData != null) {
            items.add(brandData);
        }
        items.add(new String[]{gradeName, semester, version});
        if (catalog != null) {
            items.addAll(catalog.sections);
        }
        items.add(new PlaceholderModel());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateMenuVisibility();
            }
        });
    }

    private void renderSelectMenu(BookCatalog catalog) {
        // Grade data goes into the menu only on the first render; later renders update only the
        // publishers.
        if (!selectMenu.isDataLoaded()) {
            selectMenu.setData(gradeSections, gradeName, semester);
        }
        if (catalog == null || catalog.sections.size() == 0) {
            selectMenu.clearPublishers();
        } else {
            // Names come from the filtered sections in list order, so the index the menu reports
            // to onPublisherSelected matches the section index used by scrollToSection.
            List<String> publishers = new ArrayList<>();
            for (BookCatalog.CatalogSection section : catalog.sections) {
                publishers.add(section.sectionname);
            }
            selectMenu.setPublishers(publishers);
        }
    }

    private void scrollToTop() {
        // Position 1 is the grade row, placed 1 px above the top edge.
        layoutManager.scrollToPositionWithOffset(1, -1);
    }

    private void scrollToSection(int index) {
        // Adds 2 to skip the brand header and the grade row: section 0 is adapter position 2,
        // shown headerOffset pixels below the top.
        layoutManager.scrollToPositionWithOffset(index + 2, headerOffset);
    }


    /**
     * Flattens the items of every group in every section into one list, skipping null sections,
     * groups and item lists, and hands it to BookManager; runs on the IO thread inside
     * fetchBookCatalog.
     */
    private void cacheBooks(Context context, BookCatalog catalog) {
        if (catalog.sections == null) {
            return;
        }
        ArrayList<BookItem> items = new ArrayList<>();
        for (BookCatalog.CatalogSection section : catalog.sections) {
            if (section.section == null) {
                continue;
            }
            for (BookCatalog.CatalogGroup group : section.section) {
                if (group != null && group.item != null) {
                    items.addAll(group.item);
                }
            }
        }
        BookManager.getInstance().saveBooks(context, items);
    }


    @Override
    public void onFeedbackClick() {
        // When the config enables app feedback, a web page keyed by vdir opens; otherwise, also
        // when config is null, a customer-service chat starts with grade and semester in its order
        // message.
        if (config != null && config.easemob_cs != null && config.easemob_cs.app_feedback) {
            String url = AppUtils.getHttpBaseUrl(this) + "/diary/feedback?type=tapelist&class=" + vdir;
            openView(url);
        } else {
            OrderMessageEntity message = new OrderMessageEntity(0, "在线点读", "找不到书", "", gradeName + semester, "", "");
            startKefu("user", "", message, "教材相关的问题", "", null);
        }
    }

    @Override
    public void onItemClick(final String itemName, final String vdir) {
        Intent intent = new Intent(this, BrandBookListActivity.class);
        intent.putExtra("vdir", vdir);
        intent.putExtra("itemname", itemName);
        intent.putExtra("section", "");
        intent.putExtra("page", "schoolbook");
        intent.putExtra("type", "schoolbook");
        intent.putExtra("grade_url", brandPublishUrl);
        startActivity(intent);
    }

    private void startScanner() {
        onStartScanner(new BaseActivity.ScannerListener() {

            @Override
            public void onScannerResult(String text, String rawString) {
                // Empty scan results are ignored; type 2 marks a scan search, against 1 for the
                // search box.
                if (!TextUtils.isEmpty(text))
                    startSearch(0, text, 2);
            }
        });
    }

    private void startSearch(int bookType, String text, int type) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("booktype", bookType);
        // The query extra is set only for non-null text, so the search box opens the search screen
        // with none.
        if (text != null)
            intent.putExtra("query", text);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending loads keeps their callbacks from touching views after destroy.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (listDisposable != null && !listDisposable.isDisposed()) {
            listDisposable.dispose();
        }
    }

    @Override
    public void onContentSelected(String vdir, String page, String gradeName, String semester, String version) {
        // Stores the menu's choice and reloads; fetchBookCatalog builds its URL from these new
        // values.
        this.vdir = vdir;
        this.page = page;
        this.gradeName = gradeName;
        this.semester = semester;
        this.version = version;
        loadBookList();
    }

    @Override
    public void onPublisherSelected(int position, String publisherName) {
        version = publisherName;
        // Both the header and the grade row must be present before row 1 can be replaced.
        if (items.size() < 2) {
            return;
        }
        // The grade row is replaced by a new array so its binder shows the new version, then the
        // list scrolls to the chosen publisher's section.
        items.remove(1);
        adapter.notifyItemRemoved(1);

        items.add(1, new String[]{gradeName, semester, version});
        adapter.notifyItemInserted(1);
        scrollToSection(position);
    }

    @Override
    public void onMenuClosed() {
        if (items.size() == 0) {
            return;
        }
        // Removes the trailing PlaceholderItem that onSelect appended; nothing happens when the
        // last item is anything else.
        int endPosition = items.size() - 1;
        if (items.get(endPosition) instanceof PlaceholderItem) {
            items.remove(endPosition);
            adapter.notifyItemRemoved(endPosition);
        }
    }

    @Override
    public void onSelect(final int position) {
        // Appends a PlaceholderItem, removed again in onMenuClosed, before the grade row is
        // scrolled to the top.
        PlaceholderItem item = new PlaceholderItem();
        items.add(item);
        adapter.notifyItemInserted(items.size() - 1);
        scrollToTop();
        // Posted so the menu opens after the scroll request has been handled.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                selectMenu.openMenu(position);
            }
        });
    }
}
