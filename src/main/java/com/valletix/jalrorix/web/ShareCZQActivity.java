/*
 * Receives content shared from other apps and passes it to the web page's share function. Before
 * the base activity is created, onCreate copies the link, the remaining text and the default page
 * into intent extras, and starts uploading any attached stream. Sharing waits on two flags.
 * pageLoaded is set by the web fragment's load callback. streamReady is set at once when there is
 * no stream, or when the upload task finishes. shareWhenReady reads everything back from the
 * intent, so the intent extras carry the shared state between these steps.
 */
package com.valletix.jalrorix.web;

import android.content.Intent;
import com.jalrorix.util.ActivityTask;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.valletix.jalrorix.model.WebUrlResult;
import com.valletix.jalrorix.utils.AppUtils;
import com.jalrorix.util.ProgressTask;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ShareCZQActivity extends BaseWebViewActivity {
    private boolean streamReady;
    private boolean pageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text!=null){
            String regex = "[a-zA-Z]+://[^\\s]*";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(text);
            String desText = text.replaceAll(regex, "");
            while (matcher.find()) {
                intent.putExtra("url_link", matcher.group());
            }
            intent.putExtra("share_friend", desText);
        }
        // This runs before super.onCreate, so the upload can start before the web fragment exists;
        // pageLoaded still holds the share back until the page has loaded.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        loadSharedStream(uri);
        // A default page is added only when the caller gave none. It is written before
        // super.onCreate, so it is present for anything the base reads from the intent there.
        if (!intent.hasExtra("url")) {
            intent.putExtra("url", AppUtils.getHttpBaseUrl(this)+"/diary/diary_nc?redirect=/diary/diary_me");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setWebFragment(AbsWebViewFragment fragment) {
        super.setWebFragment(fragment);
        // Both this callback and the upload result call shareWhenReady, so whichever of the two
        // finishes last triggers the share.
        fragment.setPageLoadCallback(new AbsWebViewFragment.PageLoadCallback() {
            @Override
            public void onPageLoaded() {
                pageLoaded = true;
                shareWhenReady();
            }
        });
    }

    private void loadSharedStream(Uri uri) {
        // When there is no stream, or it cannot be opened, the stream is marked ready at once, so
        // the share waits only for the page.
        if (uri == null) {
            streamReady = true;
            return;
        }
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream == null) {
            streamReady = true;
            return;
        }
        showProgress("正在加载...");
        // The upload runs on AsyncTask's thread pool instead of the serial default executor, so it
        // does not queue behind other tasks.
        new UploadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stream);
    }

    private void shareWhenReady() {
        if (!pageLoaded || !streamReady) {
            return;
        }
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("url_image");
        String targetUrl = intent.getStringExtra("url_link");
        String shareTitle = intent.getStringExtra("share_title");
        String shareFriend = intent.getStringExtra("share_friend");
        String shareText = intent.getStringExtra("share_content");
        String shareFrom = intent.getStringExtra("share_from");

        // With no link but an uploaded image, the image URL becomes the target and a fixed caption
        // replaces the text.
        if (TextUtils.isEmpty(targetUrl) && !TextUtils.isEmpty(imgUrl)) {
            targetUrl = imgUrl;
            shareFriend = "分享图片";
        }
        // If the target or the text is still missing, a toast says the content cannot be shared
        // and the screen closes.
        if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(shareFriend)) {
            toast("青禾学堂不支持分享此内容");
            finish();
            return;
        }

        if (TextUtils.isEmpty(shareFrom)) {
            shareFrom = "other";
        }
        // imgUrl is passed as an empty string rather than null; shareTitle and shareText may still
        // be null.
        if (imgUrl == null) {
            imgUrl = "";
        }
        getWebFragment().share(shareFrom, imgUrl, targetUrl, shareTitle, shareFriend, shareText);
    }

    private static class UploadTask extends ActivityTask<ShareCZQActivity, InputStream, Void, WebUrlResult>{
        UploadTask(ShareCZQActivity context) {
            super(context);
        }

        @Override
        protected WebUrlResult doInBackground(ShareCZQActivity context, InputStream... params) {
            OkHttpClient client = context.getOkHttpClient();
            // The stream opened in onCreate is the only parameter, and postImage closes it in
            // every case.
            InputStream stream = params[0];
            String baseUrl = AppUtils.getHttpBaseUrl(context);
            String url = baseUrl + "/diary/uploadfile?content_type=diary";
            return postImage(client, url, stream);
        }

        private WebUrlResult postImage(OkHttpClient client, String uploadurl,
                                       final InputStream stream) {
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("imgfile", "image.jpg", new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return IMAGE_TYPE;
                        }

                        @Override
                        public long contentLength() throws IOException {
                            return -1L;
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            Source source = null;
                            try {
                                source = Okio.source(stream);
                                // Writing the body consumes the stream, so the body can be written
                                // only once.
                                sink.writeAll(source);
                            } finally {
                                Util.closeQuietly(source);
                            }
                        }
                    })
                    .build();
            Request request = new Request.Builder()
                    .url(com.jalrorix.util.AppUtils.buildRequestUrl(uploadurl))
                    .post(requestBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Only a successful response is parsed, and string() reads the body to the end.
                // Otherwise the response is closed and null is returned, as it also is after any
                // exception.
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    return com.jalrorix.util.AppUtils.fromJson(s, WebUrlResult.class);
                }
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(stream);
            }
            return null;
        }

        static MediaType IMAGE_TYPE = MediaType.parse("image/*");

        @Override
        protected void onPostExecute(ShareCZQActivity context, WebUrlResult result) {
            handleUploadResult(context, result);
        }

        protected void handleUploadResult(ShareCZQActivity context, WebUrlResult result) {
            // Nothing happens when the activity is gone or finishing, so a late result cannot
            // start a share from a closing screen.
            if (context == null || context.isFinishing()) {
                return;
            }
            // errcode 0 means success, and web_url is stored as url_image. On failure or a null
            // result the flag is still set, so the share goes ahead without the image.
            if (result != null && result.errcode == 0) {
                context.getIntent().putExtra("url_image", result.web_url);
            }
            context.streamReady = true;
            // Progress is hidden after shareWhenReady, which may already have finished the
            // activity.
            context.shareWhenReady();
            context.hideProgress();
        }
    }
}
