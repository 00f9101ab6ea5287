/*
 * Supplies images for Html-parsed rich text in a TextView, loading each URL with Glide and
 * skipping both memory and disk caching. Each request returns an empty DelegateDrawable at once,
 * and an ImageTarget later fills it with the loaded image at a fixed 17 dp square, then re-sets
 * the text so the spans lay out again. For GIFs, the delegate's callback is this getter, found
 * through the TextView tag set in the constructor, so animation frames redraw the TextView with
 * time throttling.
 */
package com.jalrorix.commonlib.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.R;

import java.util.HashSet;
import java.util.Set;

public class RichTextImageGetter implements Drawable.Callback, Html.ImageGetter {
    private final Context context;
    private final TextView textView;
    /**
     * Holds pending targets, added when each is created and removed when Glide reports it ready,
     * failed or cleared.
     */
    private final Set<ImageTarget> targets;
    private long lastInvalidateTime;

    /**
     * Returns the getter that the constructor registered on the view, or null if none was
     * registered.
     */
    public static RichTextImageGetter fromView(View view) {
        return (RichTextImageGetter) view.getTag(R.id.drawable_callback_tag);
    }

    public RichTextImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
        targets = new HashSet<>();
        textView.setTag(R.id.drawable_callback_tag, this);
    }

    @Override
    public Drawable getDrawable(String url) {
        DelegateDrawable delegateDrawable = new DelegateDrawable();
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).asDrawable().load(url).apply(requestOptions).into(new ImageTarget(textView, delegateDrawable));
        return delegateDrawable;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // throttle redraws of the text view to at most one every 30 ms
        if (System.currentTimeMillis() - lastInvalidateTime > 30) {
            // Example: with the last redraw at 1000 ms, a call at 1020 ms is dropped and a call at
            // 1031 ms redraws.
            lastInvalidateTime = System.currentTimeMillis();
            textView.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // do nothing
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // do nothing
    }

    private class ImageTarget extends ViewTarget {
        private final DelegateDrawable drawable;
        private Request request;

        @Override
        public void onResourceReady(Object resource, Transition transition) {
            targets.remove(this);
            showDrawable((Drawable) resource, transition);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            targets.remove(this);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            super.onLoadCleared(placeholder);
            targets.remove(this);
        }

        private ImageTarget(TextView view, DelegateDrawable drawable) {
            super(view);
            targets.add(this);
            this.drawable = drawable;
        }

        public void showDrawable(final Drawable resource, Transition<? super Drawable> glideAnimation) {
            int size = AppUtils.dpToPx(context, 17.0F);
            Rect rect = new Rect(0, 0, size, size);
            resource.setBounds(rect);
            drawable.setBounds(rect);
            drawable.setResource(resource);
            if (resource instanceof GifDrawable) {
                // The GIF invalidates the delegate, which forwards to this getter, which redraws
                // the TextView.
                drawable.setCallback(fromView(getView()));
                ((GifDrawable) resource).setLoopCount(-1);
                ((GifDrawable) resource).start();
            }
            TextView tv = (TextView) getView();
            // Re-setting the same text makes the TextView lay out its spans again with the new
            // bounds.
            tv.setText(tv.getText());
            tv.invalidate();
        }

        /**
         * Keeps the request in this target rather than in the view tag that ViewTarget uses by
         * default, so several images loading into the same TextView don't overwrite one another's
         * request.
         */
        @Override
        public Request getRequest() {
            return request;
        }

        @Override
        public void setRequest(Request request) {
            this.request = request;
        }
    }
}
