/*
 * Shows a swipeable full-screen gallery of images whose URLs arrive as parallel string arrays,
 * either from the launching intent or from saved state. Each page holder loads the cached original
 * file first, then the cached large file, and otherwise downloads the large image, writes it to
 * the cache file with saveDrawable and reloads from disk. The origin button downloads the original
 * for the current page into the same cache and reloads that page. Download and share act only on
 * these cached files: the background task copies one into the public Pictures folder and asks the
 * media scanner to index it.
 */
package com.valletix.jalrorix.common.app;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valletix.jalrorix.R;
import com.jalrorix.util.ActivityTask;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends AbsActivity {

    /**
     * Each key is used both as an intent extra name and as a saved-state bundle key, so the arrays
     * survive recreation under the same names.
     */
    public static final String ARG_START_POS = "arg_start_pos";
    public static final String ARG_THUMBNAIL = "arg_thumbnail";
    public static final String ARG_LARGE_PIC = "arg_large_pic";
    public static final String ARG_ORIGINAL_PIC = "arg_original_pic";

    private ViewPager mViewPager;
    private PhotoPagerAdapter photoAdapter;
    private TextView photoNumber;
    private TextView originBtn;
    /**
     * The three arrays are indexed by page position; the code reads mOriginalPics at every index
     * of mLargePics, so it must be at least as long.
     */
    private String[] mThumbnails;
    private String[] mLargePics;
    private String[] mOriginalPics;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // ViewPager positions are zero-based while the label is one-based, so page 0 shows as
            // "1/N".
            setPageNumber(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat the inherited tint manager's status bar tint is turned off; from Lollipop on,
        // content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (tintManager != null) {
                tintManager.setStatusBarTintEnabled(false);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        // Restored state takes precedence over the intent so the arrays are read from where they
        // were last saved.
        if (savedInstanceState != null) {
            mThumbnails = savedInstanceState.getStringArray(ARG_THUMBNAIL);
            mLargePics = savedInstanceState.getStringArray(ARG_LARGE_PIC);
            mOriginalPics = savedInstanceState.getStringArray(ARG_ORIGINAL_PIC);
        } else {
            mThumbnails = intent.getStringArrayExtra(ARG_THUMBNAIL);
            mLargePics = intent.getStringArrayExtra(ARG_LARGE_PIC);
            mOriginalPics = intent.getStringArrayExtra(ARG_ORIGINAL_PIC);
        }
        // The start position is one-based and defaults to the first page; for example 3 selects
        // item 2.
        int startPos = intent.getIntExtra(ARG_START_POS, 1);
        // Without large image URLs there is no page to show, so the activity finishes before
        // inflating any layout.
        if (mLargePics == null || mLargePics.length == 0) {
            toast(getString(R.string.photo_view_fail));
            finish();
            return;
        }
        setContentView(R.layout.activity_photo_view);
        photoNumber = (TextView) findViewById(R.id.page_number);
        originBtn = (TextView) findViewById(R.id.action_origin);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        photoAdapter = new PhotoPagerAdapter();
        // The listener is added before setCurrentItem so a jump to another start page updates the
        // label; for start position 1 there is no page change, so the label is set here.
        setPageNumber(1);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mViewPager.setAdapter(photoAdapter);
        mViewPager.setCurrentItem(startPos - 1);
        findViewById(R.id.action_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImage(mViewPager.getCurrentItem());
            }
        });
        findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareImage(getImageFile(mViewPager.getCurrentItem()));
            }
        });
        originBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOriginPhoto();
            }
        });
    }

    private void setPageNumber(int index) {
        // For example, index 3 with ten large pictures shows "3/10".
        photoNumber.setText(index + "/" + mLargePics.length);
    }

    private void updateOriginBtn(int pos) {
        String largePic = mLargePics[pos];
        String originalPic = mOriginalPics[pos];
        // The button is shown only when a distinct original exists and is not yet cached; once
        // loadOriginPhoto has saved it, the cache file exists and the button stays hidden for that
        // page.
        boolean show = !TextUtils.isEmpty(originalPic) && !originalPic.equals(largePic)
                && !FileUtils.getCacheFile(this, originalPic).exists();
        originBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void loadOriginPhoto() {
        final String originalUrl = mOriginalPics[mViewPager.getCurrentItem()];
        showProgress("正在加载...");
        // Glide's memory and disk caches are bypassed because the app keeps its own file cache
        // keyed by URL. The listener returns false so the SimpleTarget still receives the drawable
        // after the progress is hidden.
        Glide.with(this).load(CommonUtils.resolveUrl(originalUrl))
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        hideProgress();
                        toast("加载原图失败");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        hideProgress();
                        originBtn.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        // Saving first and then reloading lets the page holder's loadImage find
                        // the cached original file and display it instead of the large image.
                        saveDrawable(resource, originalUrl);
                        photoAdapter.reloadPage(mViewPager.getCurrentItem());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
        // Finishing with no enter animation and a custom exit animation.
        overridePendingTransition(0, R.anim.photo_close_exit);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URL arrays are stored; the start position is read from the intent again on
        // recreation.
        outState.putStringArray(ARG_THUMBNAIL, mThumbnails);
        outState.putStringArray(ARG_LARGE_PIC, mLargePics);
        outState.putStringArray(ARG_ORIGINAL_PIC, mOriginalPics);
    }

    private File getImageFile(int postion) {
        String originalPic = mOriginalPics[postion];
        // Prefers the cached original; otherwise falls back to the large image's cache file, which
        // is returned even if it does not exist.
        File file = FileUtils.getCacheFile(this, originalPic);
        if (TextUtils.isEmpty(originalPic) || !file.exists()) {
            file = FileUtils.getCacheFile(this, mLargePics[postion]);
        }
        return file;
    }

    private void saveDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String url) {
        // The target file is derived from the URL, so the same URL always maps to the file that
        // loadImage and getImageFile look for.
        File file = FileUtils.getCacheFile(this, url);
        // GIFs are written as their raw bytes to keep the animation; bitmaps are re-encoded at
        // quality 85. Any other drawable type writes nothing, leaving the cache file absent.
        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
            com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) resource;
            try {
                FileUtils.writeToFile(gifDrawable.getData(), file);
            } catch (IOException e) {
                // A write failure only prints the stack trace; callers detect it by checking
                // whether the file exists.
                e.printStackTrace();
            }
        } else if (resource instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
            com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable bitmapDrawable = (com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) resource;
            FileUtils.saveBitmap(bitmapDrawable.getBitmap(), 85, file);
        }
    }

    /**
     * Holds one page's views and URLs. The URLs are set once per holder, while the view fields are
     * rebound each time the adapter inflates the page.
     */
    static class PhotoPageHolder implements View.OnClickListener {

        PhotoView photoView;
        View errorView;
        ProgressBar progressBar;
        PhotoViewActivity activity;
        String largePicUrl;
        String originalPicUrl;

        PhotoPageHolder(PhotoViewActivity activity) {
            this.activity = activity;
        }

        /**
         * Loads a cached file straight into the PhotoView, again bypassing Glide's caches. On
         * failure the progress is hidden and the error view shown, so the retry button becomes
         * reachable.
         */
        void loadFile(File f) {
            Glide.with(activity).load(f).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .listener(new com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, File model,
                        com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model,
                        com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                        boolean isFromMemoryCache, boolean isFirstResource) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    return false;
                }
            }).into(photoView);
        }

        /**
         * Lookup order: cached original, then cached large image, then a network download of the
         * large image. progressBar must already be bound, as it is dereferenced without a null
         * check here.
         */
        void loadImage() {
            progressBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(originalPicUrl)) {
                File f = FileUtils.getCacheFile(activity, originalPicUrl);
                if (f.exists()) {
                    loadFile(f);
                    return;
                }
            }
            File f = FileUtils.getCacheFile(activity, largePicUrl);
            if (f.exists()) {
                loadFile(f);
            } else {
                // The downloaded drawable is not shown directly; it goes to a SimpleTarget that
                // saves it to the cache.
                Glide.with(activity).load(CommonUtils.resolveUrl(largePicUrl)).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model,
                                    com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                    boolean isFirstResource) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                if (errorView != null) {
                                    errorView.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                    com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                    boolean isFromMemoryCache, boolean isFirstResource) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                // After saving, the method calls itself again; with the file now
                                // present it takes the cached-file branch instead of downloading
                                // again. If the save produced no file, the error view is shown
                                // rather than looping.
                                activity.saveDrawable(resource, largePicUrl);
                                if (FileUtils.getCacheFile(activity, largePicUrl).exists()) {
                                    loadImage();
                                } else if (errorView != null) {
                                    errorView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        }

        @Override
        public void onClick(View v) {
            // Retry hides the error view and restarts the full lookup from the cached original.
            errorView.setVisibility(View.GONE);
            loadImage();
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        /**
         * One holder slot per page; a slot is filled when its page is instantiated and cleared
         * when it is destroyed, so reloadPage reaches only live pages.
         */
        private PhotoPageHolder[] holders;
        /**
         * Starts at -1 so the first setPrimaryItem call always updates the origin button.
         */
        private int currentPosition = -1;

        PhotoPagerAdapter() {
            this.holders = new PhotoPageHolder[mLargePics.length];
        }

        @Override
        public int getCount() {
            return mLargePics.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            holders[position] = null;
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls setPrimaryItem repeatedly, so the button is recomputed only when the
            // primary page actually changes.
            if (currentPosition != position) {
                currentPosition = position;
                updateOriginBtn(position);
            }
        }

        void reloadPage(int position) {
            // Pages not currently instantiated have no holder and are skipped; they reload from
            // the cache when created again.
            if (holders[position] != null) {
                holders[position].loadImage();
            }
        }

        public View createPageView(ViewGroup container, int position) {
            // The view is added to the container here because instantiateItem must attach it
            // itself; isViewFromObject then matches the returned view against the page.
            final View itemView = LayoutInflater.from(PhotoViewActivity.this).inflate(R.layout.layout_photo_view, container, false);
            container.addView(itemView);

            // A holder still present for this position is reused and only gets its views rebound.
            PhotoPageHolder holder = holders[position];
            if (holder == null) {
                holder = new PhotoPageHolder(PhotoViewActivity.this);
                holder.largePicUrl = mLargePics[position];
                holder.originalPicUrl = mOriginalPics[position];
                holders[position] = holder;
            }
            holder.photoView = (PhotoView)itemView.findViewById(R.id.photo_view);
            holder.errorView = itemView.findViewById(R.id.error_layout);
            holder.progressBar = (ProgressBar)itemView.findViewById(R.id.progress);
            // Tapping the photo or the error area closes the viewer the same way as the back key.
            holder.photoView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void a(View view, float x, float y) {
                    onBackPressed();
                }
            });
            holder.errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // The retry button is routed to the holder, whose onClick hides the error and loads
            // again.
            itemView.findViewById(R.id.retry_btn).setOnClickListener(holder);
            holder.loadImage();
            return itemView;
        }
    }

    /**
     * Only files already cached can be saved: the cached original is preferred, then the cached
     * large image. If neither exists, nothing happens and no message is shown.
     */
    private void downloadImage(int index) {
        String originalPic = mOriginalPics[index];
        if (!TextUtils.isEmpty(originalPic) && FileUtils.getCacheFile(this, originalPic).exists()) {
            new SaveImageTask(this).execute(originalPic);
            return;
        }

        String largePic = mLargePics[index];
        if (FileUtils.getCacheFile(this, largePic).exists()) {
            new SaveImageTask(this).execute(largePic);
        }
    }

    /**
     * The work runs off the main thread, and both hooks receive the activity as a parameter.
     */
    private class SaveImageTask extends ActivityTask<PhotoViewActivity, String, Boolean> {

        public SaveImageTask(PhotoViewActivity activity) {
            super(activity);
        }

        @Override
        protected Boolean doInBackground(PhotoViewActivity activity, String[] params) {
            return copyToGallery(activity, params);
        }

        @Override
        protected void onPostExecute(PhotoViewActivity activity, Boolean result) {
            showResult(activity, result);
        }

        /**
         * Returns true only after the copy and the scan broadcast. Any exception ends in false.
         */
        protected Boolean copyToGallery(PhotoViewActivity activity, String... params) {
            String url = params[0];
            File src = FileUtils.getCacheFile(activity, url);
            try {
                // The extension is taken from the last path segment of the URL, without query or
                // fragment, such as ".jpg" for "a.jpg?x=1". It is appended to the cache file name.
                String path = url.split("[?#]")[0];
                int dot = path.lastIndexOf('.');
                String ext = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
                // The copy keeps the cache file's own name plus the URL's extension, so saving the
                // same URL again targets the same file name.
                String name = src.getName() + ext;
                // save to Gallery
                File dstFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Returns false without copying if the Pictures folder neither exists nor can be
                // created.
                if (dstFolder.exists() || dstFolder.mkdirs()) {
                    FileUtils.copyFile(src, dstFolder, name);
                    // refresh Gallery
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dstFolder.getAbsolutePath() + File.separator + name));
                    PhotoViewActivity.this.sendBroadcast(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void showResult(PhotoViewActivity activity, Boolean success) {
            // The toast is skipped if the activity is gone or finishing when the task completes.
            if (activity != null && !activity.isFinishing()) {
                activity.toast(success ? activity.getString(R.string.download_success) : activity.getString(R.string.download_fail));
            }
        }
    }

}
