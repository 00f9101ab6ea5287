/*
 * Background loader that prepares a book's detail data and thumbnails before the book activity
 * uses them. After unzipping the book, it resolves BookDetail from, in order, a downloaded
 * book.json, the catalogue cache file, or a network download of the catalogue zip; with no
 * catalogue URL given, it looks one up through fetchBookInfo. When the detail has an audio
 * thumbnail URL and the network is up, it caches that zip and extracts it into the book's thumb
 * directory. Results are kept in fields and handed to the activity's Callback2 in onPostExecute.
 */
package jalrorix.booksdk;

import android.os.Build;
import android.text.TextUtils;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.ProgressTask;

import java.io.File;
import java.io.InputStream;

import jalrorix.booksdk.bean.BookDetail;
import jalrorix.booksdk.bean.BookItem;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public class BookInitTask extends ProgressTask<BaseBookActivity, String, Void> {
    private BookDetail bookInfo;
    private BookItem catalogue;

    /**
     * Rejects an activity that cannot receive onBookLoaded, so the casts to Callback2 in
     * onPostExecute cannot fail.
     */
    BookInitTask(BaseBookActivity activity) {
        super(activity);
        if (!(activity instanceof Callback2)) {
            throw new IllegalArgumentException("Activity must implement BookInitTask.Callback2");
        }
    }

    @Override
    protected Void doInBackground(BaseBookActivity bookActivity, String... s) {
        // Expects s[0] as the book id and s[1] as the catalogue URL, which may be empty or null;
        // fewer than two arguments throws.
        final String bookId = s[0];
        String catalogueUrl = s[1];
        BookManager.getInstance().unzipBook(bookId);

        File bookJsonFile = BookManager.getInstance().getBookJsonFile(bookId);
        if (bookJsonFile != null && bookJsonFile.exists()) {//opt: 优先加载已下载book.json
            Logger2.log("BookInitTask", "read download book json file");
            bookInfo = AppUtils.readJson(bookJsonFile, BookDetail.class);
        }

        if (TextUtils.isEmpty(catalogueUrl)) {// 未传入目录地址时从书籍信息中获取
            catalogue = BookManager.getInstance().fetchBookInfo(bookActivity, bookId);
            // catalogue is set only on this path; when a URL is passed in, Callback2 receives null
            // for it.
            if (catalogue != null)
                catalogueUrl = catalogue.catalogueurl;
        }

        // The fallbacks run only if no downloaded book.json filled bookInfo, and only with a URL
        // to key the cache file.
        if (bookInfo == null && !TextUtils.isEmpty(catalogueUrl)) {
            File file = BookManager.getInstance().getCacheFile(catalogueUrl);

            if (file.exists()) {//opt: 查看目录缓存文件是否存在
                Logger2.log("BookInitTask", "read book json cache file:" + file);
                bookInfo = AppUtils.readJson(file, BookDetail.class);
            }

            // The network is tried only when the cache gave nothing; FORCE_NETWORK bypasses
            // OkHttp's HTTP cache because the result is stored as a file here.
            if (bookInfo == null && NetworkUtils.isNetworkConnected(bookActivity)) {
                Logger2.log("BookInitTask", "request book json: " + catalogueUrl);
                Request request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(AppUtils.formatUrl(catalogueUrl)).build();
                Response response = null;
                try {
                    response = BookManager.getInstance().getHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        // The response is a zip. It is written beside the cache file with a _zip
                        // suffix and extracted into a _tmp directory, and only its book.json is
                        // copied to the cache path, so the next run takes the cache branch above.
                        File zipFile = new File(file.getAbsolutePath() + "_zip");
                        InputStream in = response.body().byteStream();
                        FileUtils.writeStream(in, zipFile);
                        in.close();
                        File tmpDir = new File(file.getAbsolutePath() + "_tmp");
                        tmpDir.mkdirs();
                        FileUtils.unzip(zipFile, tmpDir, false);
                        FileUtils.copyFile(new File(tmpDir, "book.json"), file);
                        zipFile.delete();
                        bookInfo = AppUtils.readJson(file, BookDetail.class);
                    }
                } catch (Exception e) {
                    // Any download or unzip failure just leaves bookInfo null; the task still
                    // completes and reports null.
                    e.printStackTrace();
                } finally {
                    // Closing the body releases the connection whether or not the request
                    // succeeded.
                    if (response != null && response.body() != null)
                        response.body().close();
                }
            }
        }
        // Thumbnails are handled only for books with an audio thumb_url and only while online;
        // offline, even an existing cached zip is not extracted here.
        if (bookInfo != null && bookInfo.bookaudio != null && !TextUtils.isEmpty(bookInfo.bookaudio.thumb_url) && NetworkUtils.isNetworkConnected(bookActivity)) {
            File file = BookManager.getInstance().getCacheFile(bookInfo.bookaudio.thumb_url);
            // The thumbnail zip is downloaded once; later runs reuse the cached file.
            if (!file.exists()) {
                Logger2.log("BookInitTask", "load thumbnail:" + bookInfo.bookaudio.thumb_url);
                Request request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(AppUtils.formatUrl(bookInfo.bookaudio.thumb_url)).build();
                Response response = null;
                try {
                    response = BookManager.getInstance().getHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        InputStream in = response.body().byteStream();
                        FileUtils.writeStream(in, file);
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (response != null && response.body() != null)
                        response.body().close();
                }
            }
            File destDir = BookManager.getInstance().getThumbDir(bookId);
            if (!destDir.exists()) destDir.mkdirs();
            String[] subFiles = destDir.list();
            // Extracts only into an empty thumb directory, so an earlier extraction is kept and
            // not repeated; failures are printed and ignored.
            if (subFiles == null || subFiles.length == 0) {
                try {
                    Logger2.log("BookInitTask", "unzip thumbnail:" + destDir);
                    FileUtils.unzip(file, destDir, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(BaseBookActivity bookActivity, Void aVoid) {
        // A null or finishing activity receives nothing.
        if (bookActivity == null || bookActivity.isFinishing()) return;
        // isDestroyed exists only from API 17, so older versions skip that check and deliver
        // whenever the activity is not finishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !bookActivity.isDestroyed()) {
            ((Callback2) bookActivity).onBookLoaded(bookInfo, catalogue);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Callback2) bookActivity).onBookLoaded(bookInfo, catalogue);
        }
    }

    /**
     * Receives the loaded detail, null if every source failed, and the catalogue item, null unless
     * it was looked up here.
     */
    public interface Callback2 {
        void onBookLoaded(BookDetail bookInfo, BookItem catalogue);
    }
}
