/*
 * Decides where each kind of the app's files lives and moves bytes between streams and files. The
 * folder getters build paths under the app's external or internal storage and create each folder
 * when it is asked for, so callers can write into it at once. Files for a URL are named by
 * CacheKeyUtil.keyOf, so a given URL always maps to the same file. The download root is read from
 * PrefUtils, with the primary external storage as the default, and getStorageList offers the
 * volumes it may be set to. Every writer creates missing parent folders first, and copying, moving
 * and unzipping all end in writeStream.
 */
package com.jalrorix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's files: where each kind lives (URL caches, pages, recordings, videos, the chosen
 * download storage), and reading, writing, copying, moving and unzipping them.
 */
public class FileUtils {

    /**
     * One Gson serves readMap; Gson instances can be shared between threads.
     */
    private static final Gson gson = new Gson();

    /** One storage volume the download folder may be put on. */
    public static class StorageInfo {
        /**
         * This is the volume root, with the app's own sub-folder cut off by getStorageList.
         */
        public String path;
        /**
         * Marks the device's main external storage, which getStorageList always lists first.
         */
        public boolean primary;

        public StorageInfo(String path, boolean primary) {
            this.path = path;
            this.primary = primary;
        }
    }

    // ---- folders ----

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        // Creates the folder and any missing parents; the File is returned whether or not mkdirs
        // succeeded.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getCacheDir(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and then the
        // internal cache is used.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** The app's own folder for files that stay (recordings, works, photos). */
    public static File getAppDir(Context context) {
        // Like getCacheDir, this falls back to internal storage when the external files folder is
        // unavailable.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static File getStorageDir(Context context) {
        return getAppDir(context);
    }

    public static File getDataDir(Context context) {
        return dir(getAppDir(context), "data");
    }

    public static File getAudioDir(Context context) {
        return dir(getAppDir(context), "audio");
    }

    public static File getTempDir(Context context) {
        return dir(getCacheDir(context), "temp");
    }

    public static File getWebCacheDir(Context context) {
        // The web cache and the two page folders live in internal files, not in the external
        // folder that getAppDir prefers.
        return dir(context.getFilesDir(), "webcache");
    }

    /** The web pages that ship in the assets, unzipped. */
    public static File getLocalPageDir(Context context) {
        return dir(context.getFilesDir(), "pages_local");
    }

    /** The web pages that the server's config updated. */
    public static File getUpdatePageDir(Context context) {
        return dir(context.getFilesDir(), "pages_update");
    }

    /** Shared resources of the web pages. */
    public static File getCacheResDir(Context context) {
        return getWebCacheDir(context);
    }

    // ---- files of a URL ----

    /** The cache file of a URL (the MD5 of the URL, with its extension). */
    public static File getCacheFile(Context context, String url) {
        return new File(dir(getCacheDir(context), "url"), CacheKeyUtil.keyOf(url));
    }

    public static File getCachedFile(Context context, String url) {
        return getCacheFile(context, url);
    }

    public static File getFile(Context context, String url) {
        return getCacheFile(context, url);
    }

    /** Downloaded assets of the server's config (theme, ads, push cards). */
    public static File getUrlCacheFile(Context context, String url) {
        // These live in internal files under config_res, not in a cache folder the system may
        // clear.
        return new File(dir(context.getFilesDir(), "config_res"), CacheKeyUtil.keyOf(url));
    }

    public static File resolveFile(Context context, String url) {
        return getUrlCacheFile(context, url);
    }

    public static File getTempFile(Context context, String url) {
        // The temp name equals the cache name for the same URL; only the folder differs.
        return new File(getTempDir(context), CacheKeyUtil.keyOf(url));
    }

    // ---- files of a work, book or video ----

    public static File getPhotoFile(Context context, String id) {
        // The id is used unchanged in the name, so it must be valid as a file name.
        return new File(dir(getAppDir(context), "photo"), id + ".jpg");
    }

    public static File getMp3File(Context context, String id) {
        return new File(getAudioDir(context), id + ".mp3");
    }

    public static File getVideoDir(Context context, String id) {
        // video/<id>/ holds source.mp4 and target.mp4 for one id, while getVideoFile puts a named
        // file directly in video/.
        return dir(dir(getAppDir(context), "video"), id);
    }

    public static File getVideoFile(Context context, String name) {
        return new File(dir(getAppDir(context), "video"), name);
    }

    public static File getSourceVideoFile(Context context, String id) {
        return new File(getVideoDir(context, id), "source.mp4");
    }

    public static File getTargetVideoFile(Context context, String id) {
        return new File(getVideoDir(context, id), "target.mp4");
    }

    /** The recordings of a picture-book work. */
    public static File[] getWorkFiles(Context context, String bookId) {
        // Lists work/<bookId>/, creating it if missing. listFiles returns null on an I/O error,
        // and that becomes an empty array, so callers never get null.
        File[] files = dir(dir(getAppDir(context), "work"), bookId).listFiles();
        return files == null ? new File[0] : files;
    }

    public static File getZipFile(Context context, String bookId) {
        return new File(getTempDir(context), bookId + ".zip");
    }

    // ---- download storage ----

    private static final String KEY_DOWNLOAD_PATH = "download_path";

    /** The folder that books and videos are downloaded to; the primary storage unless changed. */
    public static String getDownloadPath(Context context) {
        String path = PrefUtils.getString(context, KEY_DOWNLOAD_PATH, null);
        // An empty saved path counts as unset and falls back to the primary external storage root.
        return TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getAbsolutePath() : path;
    }

    public static void setDownloadPath(Context context, String path) {
        PrefUtils.saveString(context, KEY_DOWNLOAD_PATH, path, true);
    }

    /** The primary storage and each other mounted volume the app may write to. */
    public static ArrayList<StorageInfo> getStorageList(Context context) {
        ArrayList<StorageInfo> list = new ArrayList<>();
        // The primary root always goes in first, marked as primary.
        list.add(new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), true));
        String subDir = getStorageSubDir(context);
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            // getExternalFilesDirs gives <volume>/Android/data/<package>/files, and cutting that
            // suffix leaves the volume root: "/storage/X/Android/data/p/files" becomes
            // "/storage/X". A path without the suffix is kept whole.
            if (path.endsWith(subDir)) path = path.substring(0, path.length() - subDir.length());
            // The primary volume's own entry is skipped here because it was already added above.
            if (!isPrimaryStorage(new File(path))) list.add(new StorageInfo(path, false));
        }
        return list;
    }

    public static boolean isPrimaryStorage(File file) {
        // Compares the absolute path strings only, without resolving links.
        return Environment.getExternalStorageDirectory().getAbsolutePath().equals(file.getAbsolutePath());
    }

    /** The app's folder on a volume other than the primary one, where it may write. */
    public static String getStorageSubDir(Context context) {
        return "/Android/data/" + context.getPackageName() + "/files";
    }

    // ---- checks ----

    /** A file that is missing or empty (a failed download leaves one). */
    public static boolean isBroken(File file) {
        // Null, a folder, a missing path and a zero-length file all count as broken; any non-empty
        // regular file passes, whatever it contains.
        return file == null || !file.isFile() || file.length() == 0;
    }

    public static boolean isCorrupted(File file) {
        return isBroken(file);
    }

    public static boolean isEmptyFile(File file) {
        return isBroken(file);
    }

    public static boolean isInvalidFile(File file) {
        return isBroken(file);
    }

    /** Older than the given age in milliseconds. */
    public static boolean isExpired(File file, long maxAge) {
        // lastModified is 0 for a missing file, so a missing file counts as expired for any maxAge
        // below the current time.
        return System.currentTimeMillis() - file.lastModified() > maxAge;
    }

    /** Older than a day. */
    public static boolean isExpired(File file) {
        // 24 * 60 * 60 * 1000L is 86,400,000 ms, and the L makes the final product a long.
        return isExpired(file, 24 * 60 * 60 * 1000L);
    }

    // ---- reading and writing ----

    public static String readText(InputStream in, String charset) throws IOException {
        // Reads to the end into memory without closing the stream. An unknown charset name throws
        // UnsupportedEncodingException, which is an IOException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString(charset);
    }

    public static String readFile(File file, String charset) throws IOException {
        // try-with-resources closes the file even when reading or decoding fails.
        try (InputStream in = new FileInputStream(file)) {
            return readText(in, charset);
        }
    }

    public static String readFileToString(File file, String charset) throws IOException {
        return readFile(file, charset);
    }

    public static String readString(File file, String charset) throws IOException {
        return readFile(file, charset);
    }

    public static void writeText(String text, File file, String charset) throws IOException {
        File parent = file.getParentFile();
        // Parents are created so a new folder path can be written. FileOutputStream truncates an
        // existing file.
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
    }

    public static void writeFile(String text, File file, String charset) throws IOException {
        writeText(text, file, charset);
    }

    public static void writeString(String text, File file, String charset) throws IOException {
        writeText(text, file, charset);
    }

    public static void writeStringToFile(String text, File file, String charset) throws IOException {
        writeText(text, file, charset);
    }

    /** Writes the rest of the stream to the file (the stream stays open). */
    public static void writeStream(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Only the output is closed here. On an I/O error, a partly written file can remain.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        }
    }

    public static void writeToFile(InputStream in, File file) throws IOException {
        writeStream(in, file);
    }

    public static void writeToFile(byte[] data, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        writeStream(in, file);
    }

    public static void copyToFile(InputStream in, File file) throws IOException {
        writeStream(in, file);
    }

    public static void copyStream(InputStream in, File file) throws IOException {
        writeStream(in, file);
    }

    public static void copyFile(File src, File dst) throws IOException {
        // This closes only the source it opened; writeStream closes the target.
        try (InputStream in = new FileInputStream(src)) {
            writeStream(in, dst);
        }
    }

    public static void copyFile(File src, File dir, String name) throws IOException {
        copyFile(src, new File(dir, name));
    }

    public static void copyFile(String srcPath, File dir, String name) throws IOException {
        copyFile(new File(srcPath), new File(dir, name));
    }

    /** Copies into dir/name; an existing file is kept unless overwrite. */
    public static void copyFile(File src, File dir, String name, boolean overwrite) throws IOException {
        File dst = new File(dir, name);
        // An existing target with overwrite false returns without copying; with overwrite true,
        // writeStream truncates the old content.
        if (dst.exists() && !overwrite) return;
        copyFile(src, dst);
    }

    public static void copyFileTo(File src, File dir, String name) throws IOException {
        copyFile(src, dir, name);
    }

    public static boolean moveFile(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // renameTo is tried first because it is instant within one volume. It fails across
        // volumes, and the copy branch below handles that case.
        if (src.renameTo(dst)) return true;
        try {
            if (src.isDirectory()) {
                moveDir(src, dst);
            } else {
                copyFile(src, dst);
                src.delete();
            }
            return true;
        } catch (IOException e) {
            // An I/O failure while copying makes the method return false.
            return false;
        }
    }

    public static boolean renameFile(File src, File dst) {
        return moveFile(src, dst);
    }

    /** Moves the content of a folder into another (across volumes by copying). */
    public static void moveDir(File src, File dst) throws IOException {
        if (!src.exists()) return;
        // A target folder that cannot be created stops the move with an IOException before
        // anything moves.
        if (!dst.exists() && !dst.mkdirs()) throw new IOException("cannot create " + dst);
        File[] children = src.listFiles();
        // listFiles returns null on an I/O error, and that ends the move without an exception.
        if (children == null) return;
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                moveDir(child, target);
                // Each sub-folder is deleted after its content has moved. delete fails quietly if
                // anything is left in it.
                child.delete();
            } else if (!child.renameTo(target)) {
                copyFile(child, target);
                child.delete();
            }
        }
    }

    /** Deletes a file or a folder with its content; true when it is gone. */
    public static boolean deleteFile(File file) {
        // A null or missing file already counts as deleted.
        if (file == null || !file.exists()) return true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                // Children go first because File.delete only removes an empty folder. Their
                // results are ignored, so the final delete reports anything left over.
                for (File child : children) deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(File dir) {
        return deleteFile(dir);
    }

    /** Unzips into the folder; existing files are replaced only when overwrite. */
    public static void unzip(File zip, File destDir, boolean overwrite) throws IOException {
        // The canonical root with a trailing separator makes the prefix test match whole path
        // parts, so "/x/pages" does not accept "/x/pages2/a".
        String root = destDir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destDir, entry.getName());
                // Entries whose resolved path falls outside destDir, such as "../a", are skipped
                // and never written.
                if (!file.getCanonicalPath().startsWith(root)) continue;
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (overwrite || !file.exists()) {
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        writeStream(in, file);
                    }
                }
            }
        }
    }

    public static void unzip(File zip, String destPath) throws IOException {
        // This form always overwrites.
        unzip(zip, new File(destPath), true);
    }

    // ---- JSON and pictures ----

    public static <T> T fromJson(String json, Class<T> type) {
        // This calls AppUtils.fromJson, while parseJson below calls AppUtils.parseJson.
        return AppUtils.fromJson(json, type);
    }

    public static <T> T parseJson(String json, Class<T> type) {
        return AppUtils.parseJson(json, type);
    }

    public static <T> T readJson(File file, Class<T> type) {
        // The File overload goes to AppUtils.readJson, and the String overload goes to parseJson.
        return AppUtils.readJson(file, type);
    }

    public static <T> T readJson(String json, Class<T> type) {
        return AppUtils.parseJson(json, type);
    }

    /** A JSON object file as a map of flags (null when missing or unreadable). */
    public static Map<String, Boolean> readMap(File file) {
        try {
            // The anonymous TypeToken keeps the full HashMap<String, Boolean> type for Gson. An
            // unreadable file or a value that is not a boolean makes the method return null.
            return gson.fromJson(readFile(file, "utf-8"), new TypeToken<HashMap<String, Boolean>>() { }.getType());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, int quality, File file) {
        return ImageUtils.saveBitmap(bitmap, quality, file);
    }
}
