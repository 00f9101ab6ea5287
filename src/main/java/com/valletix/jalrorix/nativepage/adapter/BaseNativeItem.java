/*
 * Shared base for the page's multitype binders: it keeps the host fragment, turns JSON actions
 * into calls on that fragment, and wraps image loading through ImageLoader with common request
 * options. Subclasses call handleAction directly or through ActionClickListener, and call the load
 * helpers from their bind code. loadImage and loadRoundImage both end in loadImageWithOptions,
 * which returns early while the fragment has no activity or that activity is destroyed.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.valletix.jalrorix.R;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.Logger2;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public abstract class BaseNativeItem<T, VH extends RecyclerView.ViewHolder> extends me.drakeet.multitype.ItemViewBinder<T, VH> {

    private AbsFragment fragment;

    public BaseNativeItem(AbsFragment fragment) {
        this.fragment = fragment;
    }

    public AbsFragment getFragment() {
        return fragment;
    }

    public void handleAction(JsonElement action) {
        // Java null and JSON null are both ignored; any other element goes to the fragment as its
        // JSON text.
        if (action == null || action instanceof JsonNull) return;
        Logger2.debug("handleAction: " + action);
        getFragment().handleJsonAction(action.toString());
    }

    /**
     * An inner class, so each click runs handleAction on the enclosing binder with the action
     * captured when the listener was made.
     */
    public class ActionClickListener implements View.OnClickListener {
        private JsonElement action;
        public ActionClickListener(JsonElement action) {
            this.action = action;
        }
        @Override
        public void onClick(View v) {
            handleAction(action);
        }
    }

    /** The unread message count of a class group for the user signed in; no group, none. */
    public static int groupUnreadCount(android.content.Context context, String groupId) {
        return android.text.TextUtils.isEmpty(groupId) ? 0 : com.jalrorix.util.PrefUtils.getGroupUnreadCount(context, groupId, com.jalrorix.util.AppUtils.getUserId(context));
    }

    public void loadRoundImage(final ImageView imageView, String url, int radiusDp) {
        // radiusDp goes to the transformation as given, with a margin of 0; loadImageWithOptions
        // then adds its placeholder and cache settings to these options.
        loadImageWithOptions(imageView, url, new com.bumptech.glide.request.RequestOptions().transform(new RoundedCornersTransformation(radiusDp, 0)));
    }

    public void loadBackground(final View view, String url) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // DATA writes the fetched source data to the disk cache.
        options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
        // No placeholder is set here, so the view keeps its current background until the image is
        // ready.
        ImageLoader.with(view.getContext()).load(url).apply(options).into(new com.bumptech.glide.request.target.SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                setDrawable((Drawable) resource, transition);
            }

            public void setDrawable(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                view.setBackground(drawable);
            }
        });
    }

    public void loadImage(final ImageView imageView, String url) {
        loadImageWithOptions(imageView, url, new com.bumptech.glide.request.RequestOptions());
    }

    public void loadImageWithOptions(final ImageView imageView, String url, com.bumptech.glide.request.RequestOptions options) {
        // Skip loading once the hosting activity is gone
        if (getFragment().getActivity() == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getFragment().getActivity().isDestroyed())) return;
        // With null options the image loads with defaults only; otherwise the options gain
        // default_img_bg as placeholder and error image, plus DATA disk caching.
        if (options == null) {
            ImageLoader.with(imageView.getContext()).load(url).into(imageView);
        } else {
            options.placeholder(R.drawable.default_img_bg).error(R.drawable.default_img_bg);
            options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
            ImageLoader.with(imageView.getContext()).load(url).apply(options).into(imageView);
        }
    }

    public void loadImageSafely(final ImageView imageView, String url, com.bumptech.glide.request.RequestOptions options) {
        // Uses the same activity check as loadImageWithOptions, but applies the options exactly as
        // passed, with no placeholder or cache setting added.
        if (getFragment().getActivity() == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getFragment().getActivity().isDestroyed())) return;
        ImageLoader.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }
}
