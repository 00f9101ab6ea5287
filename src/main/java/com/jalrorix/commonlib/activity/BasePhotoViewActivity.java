/*
 * Shows a list of images in a swipeable full-screen pager, and lets subclasses react to page
 * changes, taps and loading of original-size images. Three parallel URL lists (thumbnail, large,
 * original) arrive through the launch intent or saved state and must stay index-aligned, since
 * every position looks up all three. Each page gets a PhotoPageHolder that first shows a locally
 * cached copy of the original, then of the large image, and otherwise downloads the large image
 * through Glide, copies it into the cache and shows it from there. Subclasses must set viewPager
 * before calling initViewPager, and they receive page numbers that count from 1.
 */
package com.jalrorix.commonlib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jalrorix.commonlib.R;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.UrlUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BasePhotoViewActivity extends BaseActivity2 {

    /**
     * The same keys name both the launch intent extras and the entries in the saved-state bundle,
     * so onCreate can read either source with one set of names.
     */
    private static final String ARG_LARGE_PIC = "arg_large_pic";
    private static final String ARG_START_POS = "arg_start_pos";
    private static final String ARG_THUMBNAIL = "arg_thumbnail";
    private static final String ARG_ORIGINAL = "arg_original_pic";

    /**
     * The three arrays are matched by index, and startPos counts from 1: passing 3 opens the pager
     * on index 2.
     */
    public static void startPhotoView(Context context, String[] thumbnail, String[] largePic, String[] original, int startPos) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(ARG_LARGE_PIC, largePic);
        intent.putExtra(ARG_START_POS, startPos);
        intent.putExtra(ARG_THUMBNAIL, thumbnail);
        intent.putExtra(ARG_ORIGINAL, original);
        context.startActivity(intent);
    }

    protected List<String> largeUrls;
    protected List<String> originalUrls;
    protected List<String> thumbnailUrls;
    private int startPosition;
    protected PhotoPagerAdapter pagerAdapter;
    protected ViewPager viewPager;

    @Override
    public void onBackPressed() {
        // Finishes with a custom exit animation instead of the default; the error view on each
        // page also routes its taps here.
        finish();
        overridePendingTransition(0, R.anim.photo_close_exit);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restored state takes priority over the intent, so removals made with removeItem survive
        // recreation; the start position is always read from the intent.
        setTintManagerStatus(false);

        Intent intent = getIntent();
        String[] thumbnail;
        String[] largePic;
        String[] original;
        if (bundle != null) {
            thumbnail = bundle.getStringArray(ARG_THUMBNAIL);
            largePic = bundle.getStringArray(ARG_LARGE_PIC);
            original = bundle.getStringArray(ARG_ORIGINAL);
        } else {
            thumbnail = intent.getStringArrayExtra(ARG_THUMBNAIL);
            largePic = intent.getStringArrayExtra(ARG_LARGE_PIC);
            original = intent.getStringArrayExtra(ARG_ORIGINAL);
        }
        // Copies into ArrayLists because Arrays.asList returns a fixed-size list, and removeItem
        // needs to remove entries.
        thumbnailUrls = new ArrayList<>(Arrays.asList(thumbnail));
        largeUrls = new ArrayList<>(Arrays.asList(largePic));
        originalUrls = new ArrayList<>(Arrays.asList(original));
        startPosition = intent.getIntExtra(ARG_START_POS, 1);
        // Values below 1 are clamped, so 0 or a negative extra opens the first page.
        if (startPosition < 1) {
            startPosition = 1;
        }
        // With no large URLs there is nothing to page through, so the activity shows a failure
        // toast and closes.
        if (largeUrls == null || largeUrls.size() == 0) {
            toast(getString(R.string.photo_view_fail));
            finish();
        }
    }


    /**
     * Reports page 1 first, then attaches the listener and the adapter. Moving to a different item
     * reports it through the listener, so a start position of 3 selects index 2 and calls
     * onPageChanged(3).
     */
    protected void initViewPager() {
        pagerAdapter = new PhotoPagerAdapter();
        onPageChanged(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition - 1);
    }

    /**
     * Converts the pager's zero-based index to the one-based page number that subclasses receive.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            onPageChanged(position + 1);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Receives the one-based number of the page now selected.
     */
    protected abstract void onPageChanged(int page);

    /**
     * Receives the zero-based index, once for each change of the primary page.
     */
    protected void onPageShown(int position) {
    }

    protected abstract void onPhotoClick();

    /**
     * Its return value is passed back as the long-click result, so returning true consumes the
     * gesture.
     */
    protected boolean onPhotoLongClick() {
        return false;
    }

    protected class PhotoPagerAdapter extends PagerAdapter {

        /**
         * Holds one slot per position, filled in createPage and cleared in destroyItem; the array
         * length is fixed when the adapter is built.
         */
        private PhotoPageHolder[] holders;
        private int currentPage = -1;

        @Override
        public int getCount() {
            return largeUrls.size();
        }

        PhotoPagerAdapter() {
            // Sized from largeUrls at construction time.
            holders = new PhotoPageHolder[largeUrls.size()];
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their root view, because createPage returns the inflated view
            // itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls setPrimaryItem repeatedly for the same page, so this guard makes
            // onPageShown fire only when the index actually changes; starting at -1 lets the first
            // page count as a change.
            if (currentPage != position) {
                currentPage = position;
                onPageShown(position);
            }
        }

        /**
         * Does nothing when the page at this position is not currently created, since its slot is
         * then null.
         */
        void loadHolder(int position) {
            if (holders[position] != null) {
                holders[position].loadImage();
            }
        }

        /**
         * Inflates the page, attaches it to the container and binds it to a holder for this
         * position. The holder stores the URLs for that index and then starts loading.
         */
        public View createPage(ViewGroup container, int position) {
            View view = LayoutInflater.from(BasePhotoViewActivity.this).inflate(R.layout.layout_photo_view, container, false);
            container.addView(view);
            PhotoPageHolder holder = holders[position];
            if (holder == null) {
                holder = new PhotoPageHolder(BasePhotoViewActivity.this);
                holder.position = position;
                holder.largeUrl = largeUrls.get(position);
                holder.originalUrl = originalUrls.get(position);
                holders[position] = holder;
            }
            // View references are set on every call, so a reused holder always points at the views
            // of the latest inflated page.
            holder.photoView = (PhotoView) view.findViewById(R.id.photo_view);
            holder.errorView = view.findViewById(R.id.error_layout);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            holder.photoView.enable();
            holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPhotoClick();
                }
            });
            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onPhotoLongClick();
                }
            });
            holder.errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // The holder itself handles retry: it hides the error view and loads again.
            view.findViewById(R.id.retry_btn).setOnClickListener(holder);
            holder.loadImage();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the slot makes the next createPage for this position build a new holder,
            // and makes loadHolder skip it in the meantime.
            holders[position] = null;
            container.removeView((View) object);
        }

        // Forces all pages to be recreated after notifyDataSetChanged()
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Keeps per-page loading state. Its views are the current page's widgets, and owner supplies
     * the context, the cache helpers and the hook callbacks.
     */
    static class PhotoPageHolder implements View.OnClickListener {

        PhotoView photoView;
        View errorView;
        ProgressBar progressBar;
        int position;
        String largeUrl;
        String originalUrl;
        BasePhotoViewActivity owner;

        PhotoPageHolder(BasePhotoViewActivity owner) {
            this.owner = owner;
        }

        void showImage(File file) {
            // Notifies the owner with every local file about to be shown, whether it is the cached
            // original, the cached large image or a fresh download.
            owner.onOriginalLoaded(file, position);
            // The file is already on disk, so Glide's memory and disk caches are bypassed;
            // centerInside scales large images down to fit the view.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(owner)
                    .load(file)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                            // Returning false leaves Glide's default handling in place, so the
                            // target still receives the failure or the drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(photoView);
        }

        /**
         * Lookup order is the cached original (only when an original URL is present), then the
         * cached large image, then a network download of the large image. The progress bar is
         * shown first and hidden by whichever load callback finishes.
         */
        void loadImage() {
            progressBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(originalUrl)) {
                File file = FileUtils.getCacheFile(owner, originalUrl);
                if (file.exists()) {
                    showImage(file);
                    return;
                }
            }
            File file = FileUtils.getCacheFile(owner, largeUrl);
            if (file.exists()) {
                showImage(file);
            } else {
                // Downloads as a File rather than a drawable so the result can be copied into this
                // app's cache.
                Glide.with(owner)
                        .asFile()
                        .load(UrlUtils.toGlideModel(largeUrl))
                        .into(new SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                if (errorView != null) {
                                    errorView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onResourceReady(File resource, Transition<? super File> transition) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                // Cache the download, then show it from the cache
                                owner.saveToCache(resource, largeUrl);
                                // This second call finds the copied cache file and shows it.
                                // If the copy failed, the downloaded file is shown directly.
                                if (FileUtils.getCacheFile(owner, largeUrl).exists()) {
                                    loadImage();
                                } else {
                                    showImage(resource);
                                }
                            }
                        });
            }
        }

        @Override
        public void onClick(View view) {
            // Hides the error before reloading so that only the progress bar is visible during the
            // retry.
            errorView.setVisibility(View.GONE);
            loadImage();
        }
    }

    protected void loadOriginal() {
        // Uses the pager's current index, so the original fetched belongs to the page the user is
        // looking at.
        final String url = originalUrls.get(viewPager.getCurrentItem());
        showProgress("正在加载...");
        // Glide calls the listener before the target; returning false from it still hands the file
        // to the SimpleTarget below, which caches it.
        Glide.with(this).asFile().load(UrlUtils.toGlideModel(url))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        hideProgress();
                        toast("加载原图失败");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        hideProgress();
                        onOriginalReady();
                        return false;
                    }
                })
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        saveToCache(resource, url);
                        // Reloads the visible page, which now finds the cached original first in
                        // loadImage's lookup order.
                        pagerAdapter.loadHolder(viewPager.getCurrentItem());
                    }
                });
    }

    protected void onOriginalReady() {
    }

    /**
     * Called from PhotoPageHolder.showImage each time a page displays a local file, with that
     * page's zero-based position.
     */
    protected void onOriginalLoaded(File file, int position) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current, possibly shortened lists, which onCreate prefers over the intent's
        // originals when the activity is recreated.
        outState.putStringArray(ARG_THUMBNAIL, thumbnailUrls.toArray(new String[0]));
        outState.putStringArray(ARG_LARGE_PIC, largeUrls.toArray(new String[0]));
        outState.putStringArray(ARG_ORIGINAL, originalUrls.toArray(new String[0]));
    }

    /**
     * Returns the cached original when an original URL exists and its file is present; otherwise
     * it returns the large image's cache path, which may not exist yet.
     */
    protected File getLocalFile(int position) {
        String original = originalUrls.get(position);
        File file = FileUtils.getCacheFile(this, original);
        if (TextUtils.isEmpty(original) || !file.exists()) {
            file = FileUtils.getCacheFile(this, largeUrls.get(position));
        }
        return file;
    }


    /**
     * The destination is the cache path derived from url, the same path that loadImage and
     * getLocalFile look up. Copy failures are only printed, so callers must check that the file
     * exists afterwards.
     */
    protected void saveToCache(File file, String url) {
        Logger2.log("saveFile: " + file);
        File dstFile = FileUtils.getCacheFile(this, url);
        try {
            FileUtils.copyFile(file, dstFile.getParentFile(), dstFile.getName(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prefers the cached original and falls back to the cached large image. If neither is cached,
     * nothing is saved and no toast appears.
     */
    protected void saveItem(int index) {
        String original = originalUrls.get(index);
        if (!TextUtils.isEmpty(original)) {
            File file = FileUtils.getCacheFile(this, original);
            if (file.exists()) {
                save(original);
                return;
            }
        }

        String url = largeUrls.get(index);
        File file = FileUtils.getCacheFile(this, url);
        if (file.exists()) {
            save(url);
        }
    }

    /**
     * Removes the index from all three lists together to keep them aligned. Removing index 0 keeps
     * the pager on index 0; selecting the same item fires no page-selected callback, so page 1 is
     * reported directly. Otherwise the previous page is shown, so removing index 2 of 5 moves to
     * index 1, page 2.
     */
    public void removeItem(int index) {
        largeUrls.remove(index);
        originalUrls.remove(index);
        thumbnailUrls.remove(index);
        if (largeUrls.size() == 0) {
            finish();
        } else if (index == 0) {
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(index);
            onPageChanged(1);
        } else {
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(index - 1);
        }
    }

    /**
     * Copies the cached file for url into the public Pictures directory as its cache name plus
     * ".jpg", then asks the media scanner to index the new file. The copy runs on the io scheduler
     * and the result toast on the main thread.
     */
    protected void save(final String url) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File srcFile = FileUtils.getCacheFile(getApplicationContext(), url);
                String fileName = srcFile.getName() + ".jpg";
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!dir.exists()) {
                    // If the Pictures directory cannot be created, the callable returns false,
                    // which leads to the failure toast in onNext.
                    if (!dir.mkdirs()) {
                        return false;
                    }
                }
                FileUtils.copyFileTo(srcFile, dir, fileName);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dir.getAbsolutePath() + File.separator + fileName)));
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown by the copy or the broadcast arrives here and shows
                        // the same failure toast.
                        toast(getString(R.string.download_fail));
                    }

                    @Override
                    public void onNext(Boolean value) {
                        toast(value ? getString(R.string.download_success) : getString(R.string.download_fail));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
