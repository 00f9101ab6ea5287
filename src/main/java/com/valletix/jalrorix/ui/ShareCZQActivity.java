/*
 * Turns shared text and an optional shared image into share extras on this activity's own intent,
 * loads a diary page in the base web view, and hands the gathered data to the fragment. onCreate
 * writes all extras before super.onCreate runs. pageFinished is set by onPageFinished, and
 * imageDone is set here when there is no image to upload. setShareContent acts only once both
 * flags are true.
 */
package com.valletix.jalrorix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valletix.jalrorix.common.app.BaseWebViewActivity;
import com.jalrorix.util.NetworkUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareCZQActivity extends BaseWebViewActivity {

	public final static String ARG_LINK_URL = "url_link";
	public final static String ARG_IMAGE_URL = "url_image";
	public final static String ARG_TITLE = "share_title";
	public final static String ARG_CONTENT = "share_content";
	public final static String ARG_FRIEND_TITLE = "share_friend";
	public final static String ARG_FROM = "share_from";
	static final String REG = "[a-zA-Z]+://[^\\s]*";

	private boolean pageFinished;
    boolean imageDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String title = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (title != null){
			Pattern pt = Pattern.compile(REG);
			Matcher matcher = pt.matcher(title);
			title = title.replaceAll(REG, "");
			// Each match overwrites the same extra, so with several links only the last one is
			// kept.
			while (matcher.find()){
				intent.putExtra(ARG_LINK_URL, matcher.group());
			}
			intent.putExtra(ARG_FRIEND_TITLE, title);
		}
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        uploadImage(imageUri);
		intent.putExtra("url", NetworkUtils.getBaseUrl(this) + "/diary/diary_nc?redirect=/diary/diary_me");
		super.onCreate(savedInstanceState);
	}

    /**
     * With no image extra, or a stream that cannot be opened, imageDone is set at once. Otherwise
     * it stays false here and sharing waits.
     */
    private void uploadImage(Uri imageUri) {
        if (imageUri == null){
            imageDone = true;
        } else {
            InputStream stream = null;
            try {
                stream = getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (stream == null){
                imageDone = true;
            } else {
                showProgress("正在加载...");
                String uploadUrl = NetworkUtils.getBaseUrl(this) + "/diary/uploadfile?content_type=diary";
                uploadImageFile(uploadUrl, stream, new UploadCallback(this));
            }
        }
    }

    @Override
	protected void onPageFinished() {
		pageFinished = true;
		setShareContent();
	}

    // Shares only once the page has loaded and the image upload is done.
    final void setShareContent(){
        // onPageFinished calls this. It returns without effect while either flag is false, so it
        // can be called more than once.
        if (pageFinished && imageDone) {
            Intent intent = getIntent();
            String imageUrl = intent.getStringExtra(ARG_IMAGE_URL);
            String linkUrl = intent.getStringExtra(ARG_LINK_URL);
            String shareTitle = intent.getStringExtra(ARG_TITLE);
            String friendTitle = intent.getStringExtra(ARG_FRIEND_TITLE);
            String shareContent = intent.getStringExtra(ARG_CONTENT);
            String fromTo = intent.getStringExtra(ARG_FROM);
            // Without both a link and a friend title the activity shows a toast and closes. A
            // missing source defaults to "other" and a missing image URL to an empty string.
            if (!TextUtils.isEmpty(linkUrl) && !TextUtils.isEmpty(friendTitle)) {
                if (TextUtils.isEmpty(fromTo)) {
                    fromTo = "other";
                }
                if (imageUrl == null) {
                    imageUrl = "";
                }
                getFragment().setShareData(fromTo, imageUrl, linkUrl, shareTitle, friendTitle, shareContent);
            } else {
                toast("示例应用不支持分享此内容");
                finish();
            }
        }
    }
}
