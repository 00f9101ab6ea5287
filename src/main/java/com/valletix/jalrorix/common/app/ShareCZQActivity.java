/*
 * Turns text and an image shared from another app into share data for a web page. onCreate splits
 * the shared text into a link and the remaining message, and starts uploading any shared image.
 * The imageDone and pageFinished flags record the two independent completions. Whichever of the
 * upload callbacks or onPageFinished arrives second makes setShareContent pass the collected
 * intent extras to the fragment.
 */
package com.valletix.jalrorix.common.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.valletix.jalrorix.model.WebUrlResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public class ShareCZQActivity extends BaseWebViewActivity {
    // Matches URLs embedded in the shared text
    static final String REG = "[a-zA-Z]+://[^\\s]*";
    public static final String ARG_FROM = "share_from";
    public static final String ARG_IMAGE_URL = "url_image";
    public static final String ARG_LINK_URL = "url_link";
    public static final String ARG_TITLE = "share_title";
    public static final String ARG_FRIEND_TITLE = "share_friend";
    public static final String ARG_CONTENT = "share_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String str = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (str != null) {
            Pattern pat = Pattern.compile(REG);
            Matcher mat = pat.matcher(str);
            String msg = str.replaceAll(REG, "");
            while (mat.find()) {
                intent.putExtra(ARG_LINK_URL, mat.group());
            }
            intent.putExtra(ARG_FRIEND_TITLE, msg);
        }
        Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
        // Extras are written before super.onCreate so they are already on the intent when the base
        // activity's setup runs.
        uploadImage(uri);
        intent.putExtra("uploadUrl", CommonUtils.getBaseUrl(this) + "/diary/diary_nc?redirect=/diary/diary_me");
        super.onCreate(savedInstanceState);
    }

    private boolean imageDone;
    private boolean pageFinished;

    /**
     * Only file: URIs can be private; content: and other schemes return false. A null path or a
     * failure while resolving paths counts as private.
     */
    private boolean isPrivateFile(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String path = uri.getPath();
        if (path == null) {
            return true;
        }
        try {
            // Canonical paths resolve ".." and symlinks, so a path that climbs back into the data
            // directory is still caught.
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // Appending the separator keeps a sibling such as dataDir + "2" from matching by
            // prefix alone.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void uploadImage(Uri uri) {
        // When there is nothing to upload, the image step is marked done at once, so only the page
        // load is awaited.
        if (uri == null || isPrivateFile(uri)) {
            imageDone = true;
            return;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A stream that cannot be opened is handled like a missing image.
        if (in == null) {
            imageDone = true;
            return;
        }
        showProgress("正在加载...");
        CommonUtils.uploadFile(getApplicationContext(), CommonUtils.getBaseUrl(this) + "/diary/uploadfile?content_type=diary", in, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            public void handleResult(final String result) {
                Log.e("", "result=" + result);
                WebUrlResult response = FileUtils.parseJson(result, WebUrlResult.class);
                // The image URL is set only for a parsed response with errcode 0; any other result
                // leaves it unset, and setShareContent later turns that into an empty string.
                if (response != null && response.errcode == 0) {
                    getIntent().putExtra(ARG_IMAGE_URL, response.web_url);
                }
                // Each terminal callback marks the image step done and retries setShareContent, so
                // a finished page is never left waiting.
                imageDone = true;
                setShareContent();
                hideProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!(ex instanceof HttpException)) {
                    ex.printStackTrace();
                }
                imageDone = true;
                setShareContent();
                hideProgress();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                imageDone = true;
                setShareContent();
                hideProgress();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onPageFinished() {
        pageFinished = true;
        setShareContent();
    }

    private void setShareContent() {
        // Runs only after both steps report completion, so the share data is set once at most.
        if (pageFinished && imageDone) {
            Intent intent = getIntent();
            String url_image = intent.getStringExtra(ARG_IMAGE_URL);
            String url_link = intent.getStringExtra(ARG_LINK_URL);
            String share_title = intent.getStringExtra(ARG_TITLE);
            String share_friend = intent.getStringExtra(ARG_FRIEND_TITLE);
            String share_content = intent.getStringExtra(ARG_CONTENT);
            String from = intent.getStringExtra(ARG_FROM);
            // Without a link or a message nothing can be shared, and the activity closes.
            if (TextUtils.isEmpty(url_link) || TextUtils.isEmpty(share_friend)) {
                toast("纳米盒不支持分享此内容");
                finish();
                return;
            }
            if (TextUtils.isEmpty(from)) {
                from = "other";
            }
            if (url_image == null) {
                url_image = "";
            }
            getFragment().setShareData(from, url_image, url_link, share_title, share_friend, share_content);
        }
    }
}
