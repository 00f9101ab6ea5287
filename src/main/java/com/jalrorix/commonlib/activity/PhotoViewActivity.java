/*
 * Shows a swipeable pager of photos. It keeps a page counter updated as the page changes, closes
 * on a tap and offers an options menu on a long press. The menu is built fresh for each page from
 * the URL lists held by the base class and from the QR results stored here. When the base class
 * reports that a page's original image has loaded, the file is decoded for a QR code in the
 * background and the text is stored by page index. So the QR entry in the menu appears only after
 * that load has finished.
 */
package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.commonlib.R;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.tools.QrDecoder;
import com.jalrorix.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import okhttp3.HttpUrl;

public class PhotoViewActivity extends BasePhotoViewActivity {

    private TextView pageNumberView;
    /**
     * These two arrays run in parallel and are indexed like largeUrls: a flag set once non-blank
     * QR text was decoded for that page, and the text itself.
     */
    private boolean[] hasQrCode;
    private String[] qrCodeTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();

        setContentView(R.layout.activity_photo_view);
        pageNumberView = (TextView) findViewById(R.id.page_number);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        initViewPager();

        // Both arrays are sized from largeUrls after initViewPager, because a pager index
        // addresses them directly and must stay within the URL list length.
        hasQrCode = new boolean[largeUrls.size()];
        qrCodeTexts = new String[largeUrls.size()];
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onPageChanged(int position) {
        // Shows the raw pager index over the count: index 2 of 5 pages gives "2/5".
        pageNumberView.setText(position + "/" + largeUrls.size());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPhotoClick() {
        onBackPressed();
    }

    @Override
    protected boolean onPhotoLongClick() {
        int position = viewPager.getCurrentItem();
        // options and listeners are parallel lists: the entry added at index i gets the listener
        // added at index i, so every add must come in pairs.
        ArrayList<String> options = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();

        options.add("保存图片");
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current page when the entry is clicked rather than using the position
                // captured when the menu was built.
                saveItem(viewPager.getCurrentItem());
            }
        });

        String url = largeUrls.get(position);
        String originalUrl = originalUrls.get(position);
        // An original counts only if it is non-empty and differs from the large URL. The
        // view-original entry is offered only when such an original is not yet in the file cache.
        // For example, large "a" and original "b" with no cache file adds the entry, while an
        // original equal to "a" or empty never does.
        boolean hasOriginal = !TextUtils.isEmpty(originalUrl) && !originalUrl.equals(url);
        boolean cached = !hasOriginal || FileUtils.getCacheFile(this, originalUrl).exists();
        if (!cached) {
            options.add("查看原图");
            listeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadOriginal();
                }
            });
        }
        options.add("分享给朋友");
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareImage(getLocalFile(viewPager.getCurrentItem()));
            }
        });

        // This flag is set only by onOriginalLoaded, so the entry shows up only for pages whose
        // original has loaded and decoded to non-blank text.
        if (hasQrCode[position]) {
            options.add("识别二维码");
            listeners.add(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int position = viewPager.getCurrentItem();
                    final String qrText = qrCodeTexts[position];
                    // parse returns null for text that is not an http or https URL, and such text
                    // falls through to the plain tips dialog at the end.
                    HttpUrl httpUrl = HttpUrl.parse(qrText);
                    // Own links open in-app; other links need confirmation first
                    if (httpUrl != null && (httpUrl.host().equals("xinghe.example")
                            || httpUrl.host().endsWith(".xinghe.example"))) {
                        // The host matches when it is the listed host itself or any subdomain
                        // ending with it.
                        IntentUtil.openUrl(qrText);
                    } else if (httpUrl != null) {
                        // Any other web URL is opened with a generic ACTION_VIEW intent only after
                        // the user confirms; the cancel button has no listener.
                        showDialog("友情提示", qrText + "\n非星河链接，如果打开会存在一定的风险。您确定要打开这个地址吗？",
                                "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(qrText));
                                        startActivity(intent);
                                    }
                                },
                                "取消", null);
                    } else {
                        showTipsDialog("二维码内容", qrText);
                    }
                }
            });
        }

        DialogUtil.showOptionsDialog(this, options, listeners);
        return true;
    }

    @Override
    protected void onOriginalLoaded(File file, final int position) {
        // Decode a QR code from the image off the main thread and remember it for the menu
        Observable.just(file.getAbsolutePath())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String path) throws Exception {
                        // Runs on the io scheduler, so decoding does not block the pager; null or
                        // blank results are filtered out in accept.
                        return QrDecoder.decode(path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String qrText) throws Exception {
                        // Both empty and whitespace-only text are ignored, which leaves the page's
                        // flag false and the QR entry hidden.
                        if (TextUtils.isEmpty(qrText))
                            return;
                        if (TextUtils.isEmpty(qrText.trim()))
                            return;
                        // This runs on the main thread because of observeOn, the same thread that
                        // reads these arrays when the menu is built. It uses the position passed
                        // in, not the pager's current item.
                        hasQrCode[position] = true;
                        qrCodeTexts[position] = qrText;
                    }
                });
    }
}
