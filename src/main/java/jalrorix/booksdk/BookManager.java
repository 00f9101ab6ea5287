/*
 * Process-wide singleton that ties each book's local files, database record and download together,
 * keyed by book id. configure() must run first: it supplies the storage and cache roots that every
 * path helper builds on, plus the credentials and HTTP client that fetchBookInfo() uses. Book
 * records live in a lazily opened database, and their saved status survives re-saves. A book's
 * state comes from DownloadManager's record first and from the contents of its directory second.
 * Downloads land in each book's "all" archive, which is unpacked later, and files inside a book
 * are named by CacheKeyUtil.hash of their logical names, while the demo id is special-cased
 * throughout: it lives under the cache root and is unpacked from bundled assets.
 */
package jalrorix.booksdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalrorix.booksdk.bean.BookCatalog;
import jalrorix.booksdk.bean.BookDaoSession;
import jalrorix.booksdk.bean.BookDetail;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.bean.BookListItemDao;
import jalrorix.booksdk.bean.DaoMaster2;
import jalrorix.booksdk.downloader.DownloadInfo;
import jalrorix.booksdk.downloader.DownloadManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 点读书管理器
 */
public class BookManager {

    /**
     * Demo book id; paths, listing, unzipping and fetching all branch on it, and its bundled zip
     * and JSON assets carry the same name.
     */
    private static final String DEMO_ID = "tape1a_0";

    private BookDaoSession daoSession;

    /**
     * Set from config.bookDir in configure(); holds book_cache, which keeps URL-keyed cache files,
     * thumbnails and the demo book.
     */
    private File cacheDir;          // cache目录
    /**
     * Set from config.cacheDir; holds the books directory, with one subdirectory per downloaded
     * book.
     */
    private File storageDir;       // 书籍
    private OkHttpClient httpClient; //网络客户端
    /**
     * appId goes into the signed book URL; appSecret is only appended to the signed text and never
     * sent (see fetchBookInfo()).
     */
    private String appId, appSecret; //书appId和key
    private String token;    //用户userId
    /**
     * Root for the book-info request; replaced by config.catalogueUrl when that is non-empty.
     */
    private String baseUrl = "http://books.example";   //catalog根地址

    /**
     * volatile so the double-checked creation in getInstance() hands other threads a fully built
     * object.
     */
    private static volatile BookManager instance;

    private BookManager() {

    }

    ///////////////////////////////外部调用，初始化
    public static BookManager getInstance() {
        // Checked once without the lock and again inside it, so two racing threads still create
        // only one instance.
        if (instance == null) {
            synchronized (BookManager.class) {
                if (instance == null) {
                    instance = new BookManager();
                }
            }
        }

        return instance;
    }

    /**
     * Copies only non-empty strings and non-null objects, so fields left unset in the config keep
     * their earlier values and a later call can change just a subset. Values are stored as
     * follows: bookId to appId, baseUrl to appSecret, catalogueUrl to baseUrl, cacheDir to
     * storageDir, bookDir to cacheDir, userId to token.
     */
    public void configure(DownloadConfig config) {
        if (!TextUtils.isEmpty(config.bookId)) {
            appId = config.bookId;
        }
        if (!TextUtils.isEmpty(config.baseUrl)) {
            appSecret = config.baseUrl;
        }
        if (!TextUtils.isEmpty(config.catalogueUrl)) {
            baseUrl = config.catalogueUrl;
        }
        if (config.cacheDir != null) {
            storageDir = config.cacheDir;
        }
        //配置BookManager缓存目录
        if (config.bookDir != null) {
            cacheDir = config.bookDir;
        }
        if (config.httpClient != null) {
            httpClient = config.httpClient;
        }
        if (!TextUtils.isEmpty(config.userId)) {
            this.token = config.userId;
        }
    }

    //////////////////////////////// DAO

    public BookDaoSession getDaoSession(Context context) {
        // Opened on the first call and reused afterwards, so contexts passed on later calls are
        // ignored; the application context is used so the session does not hold on to an Activity.
        if (daoSession == null) {
            DaoMaster2.DevOpenHelper helper = new DaoMaster2.DevOpenHelper(context.getApplicationContext(), "jalrorix_books.db", null);
            DaoMaster2 daoMaster = new DaoMaster2(helper.getWritableDb());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    String getToken() {
        return token;
    }

    //////////////////////////////// cache目录
    //工作目录
    private File getBooksDir() {
        // Created on every call when missing, so callers can treat the result as an existing
        // directory; storageDir must have been set by configure().
        File cacheDir = new File(storageDir, "books");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    //缓存目录
    File getBookCacheDir() {
        // Same create-on-demand rule as getBooksDir(), rooted at the directory set from
        // config.bookDir.
        File bookCacheDir = new File(cacheDir, "book_cache");
        if (!bookCacheDir.exists()) {
            bookCacheDir.mkdirs();
        }
        return bookCacheDir;
    }

    // 资源文件重定向指定目录
    public File getCacheFile(String url) {
        // The same URL always maps to the same file name, which is how fetchBookInfo() and
        // ThumbnailAdapter find earlier replies; existence is not checked here.
        String key = CacheKeyUtil.hash(url);
        return new File(getBookCacheDir(), key);
    }

    File getThumbDir(String bookId) {
        // Thumbnails sit in book_cache/<bookId>/thumb, apart from the book directory, so
        // deleteBook() does not remove them.
        File thumbDir = new File(getBookCacheDir(), bookId + File.separator + "thumb");
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }
        return thumbDir;
    }

    File getThumbFile(String bookId, String pageName) {
        return new File(getThumbDir(bookId), pageName);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Every stored record, ordered by bookid; saveBooks() uses this to carry statuses over.
     */
    public List<BookItem> loadAllBooks(Context context) {
        return BookManager.getInstance().getDaoSession(context).getBookListItemDao().queryBuilder()
                .orderAsc(BookListItemDao.Properties.Bookid)
                .build().list();
    }

    /**
     * Only records with status 1 to 4 are returned; any other status, including 0, is left out.
     */
    public List<BookItem> loadActiveBooks(Context context) {
        return BookManager.getInstance().getDaoSession(context).getBookListItemDao().queryBuilder()
                .where(BookListItemDao.Properties.Status.in(Integer.valueOf(1), Integer.valueOf(2),
                        Integer.valueOf(3), Integer.valueOf(4)))
                .orderAsc(BookListItemDao.Properties.Bookid)
                .build().list();
    }


    /**
     * Matches either the bookid or the publish_bookid column. No ordering is set, so with several
     * matches the database decides which row comes first.
     */
    public BookItem findBook(Context context, String bookId) {
        List<BookItem> list = BookManager.getInstance().getDaoSession(context).getBookListItemDao().queryBuilder()
                .whereOr(BookListItemDao.Properties.Bookid.eq(bookId),
                        BookListItemDao.Properties.Publish_bookid.eq(bookId))
                .build().list();
        // Null rather than an empty result when nothing matches.
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    // book item level operations ...
    public void saveBook(Context context, BookItem item) {
        //先从数据库中查找对应的项，取出状态，保存到新的item中
        BookItem oldBook = findBook(context, item.bookid);
        // Keeps the stored status so re-saving catalog data does not reset it; every other field
        // of item replaces the old row.
        if (oldBook != null) {
            item.status = oldBook.status;  //沿用旧的状态
        }

        // 其他修改整本Catalog相关的数据，保存到新的item中
        BookManager.getInstance().getDaoSession(context).getBookListItemDao().insertOrReplace(item);
    }

    /**
     * Batch form of saveBook(): statuses are copied from stored records matched by BookItem.equals
     * instead of an id lookup, then all items are written in one transaction. The loop costs items
     * times stored rows, and if several stored rows equal one item, the last one's status wins.
     */
    public void saveBooks(Context context, List<BookItem> bItems) {
        List<BookItem> aItems = loadAllBooks(context);
        if (aItems != null && !aItems.isEmpty()) {
            for (BookItem bItem : bItems) {
                for (BookItem aItem : aItems) {
                    if (aItem.equals(bItem)) {
                        bItem.status = aItem.status;
                    }
                }
            }
        }
        BookManager.getInstance().getDaoSession(context).getBookListItemDao().insertOrReplaceInTx(bItems);
    }

    public void upsertBook(Context context, BookItem item) {
        // Writes item as it is through the session, keeping whatever status it carries, unlike
        // saveBook().
        BookManager.getInstance().getDaoSession(context).insertOrReplace(item);
    }

    /**
     * Changes the caller's item before saving, so the caller sees the new status too.
     */
    public void updateBookStatus(Context context, BookItem item, int status) {
        Logger2.debug("updateBookStatus:" + item + ", status=" + status);
        item.status = status;
        upsertBook(context, item);
    }


    //////////////////////////////// 特殊处理DEMO书
    public BookItem loadDemoBook(Context context) {
        try {
            //先解压demo书
            File bookDir = getAllFile(DEMO_ID);
            // bookDir here is the demo's "all" archive file, not a directory; copying and
            // unzipping run only while that file is absent, and the archive is unpacked into the
            // demo directory that holds it.
            if (!bookDir.exists()) {
                // 拷贝zip包
                InputStream inputStream = context.getAssets().open("tape1a_0.zip");
                FileUtils.copyToFile(inputStream, bookDir);
                // 解压
                FileUtils.unzip(bookDir, bookDir.getParentFile(), true);

                inputStream.close();
            }

            InputStream is = context.getAssets().open("tape1a_0.json");
            String json = FileUtils.readText(is, "utf-8");
            is.close();
            // The demo record is parsed from the bundled JSON on each call, not read from the
            // database; any failure while copying, unzipping or parsing makes the method return
            // null.
            return AppUtils.parseJson(json, BookItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isDemoBook(String bookId) {
        // A null or empty id gives false instead of reaching equals().
        return !TextUtils.isEmpty(bookId) && bookId.equals(DEMO_ID);
    }

    /////////////////////////////////缓存管理

    private File getBookDir(String bookId) {
        // The demo book lives under book_cache/demo_book/<id> and every other book under
        // books/<id>; either directory is created on demand, so the path helpers below all point
        // inside an existing directory. bookId must not be null.
        if (bookId.equals(DEMO_ID)) {
            File bookDir = new File(getBookCacheDir(), "demo_book" + "/" + bookId);
            if (!bookDir.exists()) {
                bookDir.mkdirs();
            }
            return bookDir;
        }
        File cacheDir = getBooksDir();
        File bookDir = new File(cacheDir, bookId);
        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }
        return bookDir;
    }

    /**
     * Returns null when the books directory cannot be listed. Otherwise it returns the ids whose
     * getBookState() is 2, unpacking any pending archive for each one as a side effect.
     */
    public List<String> listDownloadedBooks() {
        File booksDir = getBooksDir();
        if (booksDir == null || !booksDir.exists() || !booksDir.isDirectory()) {
            return null;
        }
        File[] files = booksDir.listFiles();
        if (files == null) {
            return null;
        }
        List<String> bookIds = new ArrayList<>();
        for (File file : files) {
            String childName = file.getName();
            // The demo book is never reported as downloaded, even if a folder with its id exists
            // here.
            if (childName.equals(DEMO_ID)) {
                continue;
            }
            // State 2 comes from a download record in state 4 or, without a record, from a
            // non-empty book directory (see getBookState()).
            if (getBookState(childName) == 2) {
                unzipBook(childName);
                bookIds.add(childName);
            }
        }
        return bookIds;
    }

    void unzipBook(String bookId) {
        // The demo archive is handled by loadDemoBook() instead.
        if (bookId.equals(DEMO_ID)) {
            return;
        }
        File allFile = getAllFile(bookId);
        if (allFile != null && allFile.exists()) {
            // 解压
            try {
                Logger2.warn("unzip book download file: " + bookId);
                FileUtils.unzip(allFile, allFile.getParentFile(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The archive is deleted even when unzip threw, because the delete sits outside the
            // try, so a failed unpack is not attempted again on a later call.
            allFile.delete();
        }
    }

    //////////////////////////////// 跳转
    //打开demo书
    public void openDemoBook(Context context) {
        // Opens the demo with experience, eval and feedback off; openBook() always turns
        // thumbnails on.
        BookManager.getInstance().openBook(context, DEMO_ID, false, false, false);
    }

    //打开指定ID+Experience的书
    public void openBook(Context context, String bookId, boolean experience, boolean eval, boolean showFeedback) {
        startClickRead(context, bookId, experience, eval, showFeedback, true);
    }

    //打开指定ID的书
    public void startClickRead(Context context, String bookId, boolean experience, boolean eval, boolean showFeedback, boolean show_thumbnail) {
        // Records the open_click_book analytics event with the book id before launching
        // ClickReadActivity. No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity,
        // whereas openTapeBook() adds the flag.
        HashMap<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        MobclickAgent.onEvent(context, "open_click_book", map);
        Intent intent = new Intent(context, ClickReadActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("show_feedback", showFeedback);
        intent.putExtra("experience_mode", experience);
        intent.putExtra("eval", eval);
        intent.putExtra("show_thumbnail", show_thumbnail);
        context.startActivity(intent);
    }

    /**
     * 打开有声书
     */
    public void openTapeBook(Context context, String bookType, String section, String bookId, boolean experience, boolean auto_turn_page) {
        HashMap<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        MobclickAgent.onEvent(context, "open_tape_book", map);
        Intent intent = new Intent(context, BookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("book_id", bookId);
        intent.putExtra("section", section);
        intent.putExtra("mode", bookType);
        intent.putExtra("experience_mode", experience);
        // The auto-turn flag travels under the key "clock", and BookActivity has to read it under
        // that name.
        intent.putExtra("clock", auto_turn_page);
        context.startActivity(intent);
    }

    //////////////////////////////////////下载管理

    //取消下载
    public void cancelDownload(String bookId) {
        // Pauses rather than removes the download, so its record stays and getBookState() keeps
        // reporting from it.
        DownloadManager.getInstance().pauseDownload(bookId);
    }


    public void cancelAllDownloads() {
        DownloadManager.getInstance().pauseAll();
    }

    public void startDownload(Context context, String bookId, String url, String name) {
        // The download writes straight into the book's "all" archive path, which unzipBook() later
        // unpacks; getAllFile() also creates the book directory first.
        File bookFile = getAllFile(bookId);
        DownloadManager.getInstance().startDownload(context, url, bookId, name, bookFile.getAbsolutePath());
    }

    public boolean deleteBook(String bookId) {
        // The download record is dropped first so getBookState() stops reporting from it; the
        // return value only tells whether the files were removed.
        DownloadManager.getInstance().deleteDownload(bookId);
        return deleteBookFiles(bookId);
    }

    private boolean deleteBookFiles(String bookId) {
        File bookDir = getBookDir(bookId);
        return deleteRecursive(bookDir, false);
    }

    /**
     * Deletes f's contents depth-first and returns false at the first failure. Entries named
     * all.tmp are skipped at every level, so a nested directory holding one cannot be deleted and
     * the whole call fails. With arg false (the top call) the directory itself is kept and true is
     * returned once its children are gone; with arg true the directory is deleted too. A plain
     * file is deleted whatever arg is.
     */
    private boolean deleteRecursive(File f, boolean arg) {
        if (f.isDirectory()) {
            File[] fs = f.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !"all.tmp".equals(pathname.getName());
                }
            });
            if (fs != null) {
                for (File cf : fs) {
                    if (!deleteRecursive(cf, true))
                        return false;
                }
            }
            if (!arg)
                return true;
        }
        return f.delete();
    }

    public File getAllFile(String bookId) {
        // The book's single downloaded archive, <book dir>/all; it is both the download target and
        // the unzip source.
        File bookDir = getBookDir(bookId);
        return new File(bookDir, "all");
    }

    //////////////////////////////////////数据

    public BookDetail loadBookInfo(String bookId) {
        File json = getBookJsonFile(bookId);
        BookDetail item = null;
        // Null while the book has no book.json, otherwise whatever parseJsonFile yields.
        if (json != null && json.exists()) {
            item = AppUtils.parseJsonFile(json, BookDetail.class);
        }
        return item;
    }

    File getBookJsonFile(String bookId) {
        File bookDir = getBookDir(bookId);
        // Files inside a book directory are named by CacheKeyUtil.hash of their logical name, so
        // book.json is stored under its hash, not under that name.
        return new File(bookDir, CacheKeyUtil.hash("book.json"));
    }

    public File getTitleImageFile(String bookId) {
        File bookDir = getBookDir(bookId);
        return new File(bookDir, CacheKeyUtil.hash("title.jpg"));
    }

    File getBookshowFile(String bookId, String name) {
        // Only the file name is hashed; bookshow stays a plain subdirectory. ThumbnailAdapter
        // tries this path first.
        String path = "bookshow" + File.separator + CacheKeyUtil.hash(name);
        File bookDir = getBookDir(bookId);
        return new File(bookDir, path);
    }

    File getPageFile(String bookId, String name, boolean isHiq) {
        File bookDir = getBookDir(bookId);
        // With isHiq, the hiq copy is used only if it already exists. Otherwise, and always
        // without isHiq, the plain page path is returned whether or not that file exists.
        if (isHiq) {
            String path = "hiq" + File.separator + CacheKeyUtil.hash(name);
            File file = new File(bookDir, path);
            if (file.exists()) {
                return file;
            }
        }
        String path = CacheKeyUtil.hash(name);
        return new File(bookDir, path);
    }

    public void applyDeleteList(String bookId) {
        // read delete list ...
        File bookDir = getBookDir(bookId);
        // The delete list is itself stored under a hashed name; each trimmed line names one file
        // to remove, and the list file is kept afterwards.
        File file = new File(bookDir, CacheKeyUtil.hash("_delete_list_.txt"));
        if (file.exists()) {
            // load list ...
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
                String line;
                while ((line = reader.readLine()) != null) {
                    deleteListEntry(line.trim(), bookDir);
                }
            } catch (Exception e) {
                // A read error stops processing part way through the list; entries already handled
                // stay deleted.
                e.printStackTrace();
            } finally {
                // Closing the FileInputStream releases the file; the readers wrapped around it
                // hold nothing else.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private void deleteListEntry(String entry, File bookDir) {
        // Blank lines are skipped.
        if (TextUtils.isEmpty(entry)) {
            return;
        }
        String[] parts = entry.split("/");
        // A bare name is hashed and deleted from the book root, e.g. "p1.jpg" becomes
        // bookDir/hash("p1.jpg"). Entries with more than one slash match neither branch and are
        // ignored.
        if (parts.length == 1) {
            File file = new File(bookDir, CacheKeyUtil.hash(parts[0]));
            file.delete();
            Logger2.info("del file: " + file);
        } else if (parts.length == 2) {
            // With one slash, the first part stays a literal subdirectory and only the second is
            // hashed, e.g. "hiq/p1.jpg" becomes bookDir/hiq/hash("p1.jpg"). Because the directory
            // part is taken as written, the canonical-path check refuses values such as ".." that
            // resolve outside the book.
            File file = new File(bookDir, parts[0] + File.separator + CacheKeyUtil.hash(parts[1]));
            if (!isInsideDir(file, bookDir)) {
                return;
            }
            file.delete();
            Logger2.info("del file: " + file);
        }
    }

    private boolean isInsideDir(File file, File dir) {
        try {
            // The trailing separator means the directory itself, or a sibling whose name merely
            // starts with the same text, does not count as inside; canonicalising first resolves
            // ".." segments and links.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so nothing is deleted.
            return false;
        }
    }

    /**
     * Maps the download record's state to the book state: 1 to 5, 2 to 1, 3 to 3, 0 to 4, 5 to 6,
     * 4 to 2. A record with any other state, or no record at all, falls through to the disk check.
     * Example: no record and a book directory holding only all.tmp gives 0.
     */
    public int getBookState(String bookId) {
        DownloadInfo downloadInfo = getDownloadInfo(bookId);
        if (downloadInfo != null) {
            if (downloadInfo.state == 1) {
                return 5;
            } else if (downloadInfo.state == 2) {
                return 1;
            } else if (downloadInfo.state == 3) {
                return 3;
            } else if (downloadInfo.state == 0) {
                return 4;
            } else if (downloadInfo.state == 5) {
                return 6;
            } else if (downloadInfo.state == 4) {
                return 2;
            }
        }

        //基于是否存在本地文件来判断是否下载好了
        boolean hasData = hasLocalContent(bookId);
        return hasData? 2 : 0;
    }

    public DownloadInfo getDownloadInfo(String bookId) {
        return DownloadManager.getInstance().findDownload(bookId);
    }

    public boolean hasLocalContent(String bookId) {
        // getBookDir() creates the directory, so the exists check passes whenever creation
        // succeeded, and an empty book is caught by the length test.
        File file = getBookDir(bookId);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !"all.tmp".equals(pathname.getName()) && !"all_download".equals(pathname.getName());
                }
            });
            return files != null && files.length > 0;
        }
        return false;
    }


    public String readTimeText(String bookId) {
        File bookDir = getBookDir(bookId);
        File timeFile = new File(bookDir, CacheKeyUtil.hash("time.txt"));
        // A missing file gives null, which getBookDuration() turns into 0.
        if (!timeFile.exists()){
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(timeFile);
            try {
                return FileUtils.readText(in, "utf-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getBookDuration(String bookId) {
        String timeString = readTimeText(bookId);
        if (timeString != null){
            // The file's whole text goes to AppUtils.parseLong.
            return AppUtils.parseLong(timeString);
        }
        return 0;
    }


    BookItem fetchBookInfo(Context context, String bookId) {
        // The demo book is answered from assets without touching the network or the cache.
        if (bookId.equals(DEMO_ID)) {
            return loadDemoBook(context);

        } else {
            // The sign is CacheKeyUtil.hash over "appid=<appId>&bookid=<bookId>" with appSecret
            // appended, and the secret never appears in the URL. Example: appId a, bookId b,
            // secret s gives hash("appid=a&bookid=bs").
            String sign = CacheKeyUtil.hash("appid=" + appId + "&" + "bookid=" + bookId + appSecret);
            String url = baseUrl + "/api/app/bookurl?bookid=" + bookId + "&appid=" + appId + "&sign=" + sign;
            BookItem bookItem = null;

            // The cache file is keyed by the full signed URL, so changing appId, appSecret or
            // baseUrl leaves older cached replies unused.
            File jsonFile = getCacheFile(url);
            if (jsonFile.exists()) {
                BookCatalog bookCatalog = AppUtils.parseJsonFile(jsonFile, BookCatalog.class);
                // The cached reply is read first so a result exists offline or when the request
                // fails. The book taken is item 0 of section 0 of the first section group.
                if (bookCatalog != null && bookCatalog.sections != null && !bookCatalog.sections.isEmpty()) {
                    bookItem = bookCatalog.sections.get(0).section.get(0).item.get(0);
                }
            }

            // When online, a successful reply with sections replaces the cached result and is
            // written over the cache file, while a failed or empty reply leaves the cached result
            // in place. execute() blocks, so this method must run off the main thread.
            if (NetworkUtils.isNetworkAvailable(context)) {  //如果网络好，就走网络
                Request request = new Request.Builder().url(AppUtils.formatUrl(url)).build();
                Response response = null;
                try {
                    response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        BookCatalog bookCatalog = AppUtils.parseJson(json, BookCatalog.class);

                        if (bookCatalog != null && bookCatalog.sections != null && !bookCatalog.sections.isEmpty()) {
                            bookItem = bookCatalog.sections.get(0).section.get(0).item.get(0);

                            //缓存本地
                            FileUtils.writeText(json, jsonFile, "utf-8");
                        }
                    }
                    if (response.body() != null) {
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Null when neither the cache nor the network produced a book.
            return bookItem;
        }
    }

    //////////////////////////////////////////付费成功相关


    public void sendPaySuccess(Context context, String bookId, String type) {
        // Broadcast to any receiver registered for this action, with bookid and type extras;
        // nothing in this class listens for it.
        Intent intent = new Intent("jalrorix.booksdk.action.PAY_SUCCESS");
        intent.putExtra("bookid", bookId);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

}
