/*
 * Builds a row of label tags from a list of LabelTag. Each tag is an optional icon followed by
 * single-line grey text, and the row runs horizontally unless the layout's orientation is set
 * otherwise. setTags replaces all earlier views, but only when the list is non-empty. Icons load
 * with Glide and are hidden when a tag has no icon or the load fails. The text size comes from the
 * first attribute of the CommonTagLayout styleable, default 10.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.LabelTag;
import com.jalrorix.util.AppUtils;

import java.util.List;

public class CommonTagLayout extends LinearLayout {
    private Context context;
    private int textSize;

    public CommonTagLayout(Context context) {
        this(context, null);
    }

    public CommonTagLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CommonTagLayout);
        // Index 0 is the first attribute of the styleable. The value is later passed to
        // TextView.setTextSize, which reads it as sp.
        textSize = a.getInteger(0, 10);
        a.recycle();
    }

    public void setTags(List<LabelTag> tags) {
        // A null or empty list leaves the current tags on screen instead of clearing them.
        if (tags == null || tags.size() == 0)
            return;
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final LabelTag tag = tags.get(i);
            TextView tv = new TextView(context);
            tv.setTextColor(0xff999999);
            tv.setTextSize(textSize);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // Every text but the last fills the row's height and keeps an 8dp gap before the next
            // tag's icon. The last text keeps default layout params.
            if (i != tags.size() - 1) {
                LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                tp.rightMargin = AppUtils.dpToPx(context, 8);
                tv.setLayoutParams(tp);
            }
            tv.setText(tag.text);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            final ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ip.rightMargin = AppUtils.dpToPx(context, 4);
            // The icon is fixed at 11dp tall, and its width wraps. FIT_XY stretches the image to
            // those bounds whatever its aspect ratio.
            ip.height = AppUtils.dpToPx(context, 11);
            iv.setLayoutParams(ip);
            if (TextUtils.isEmpty(tag.icon)) {
                iv.setVisibility(GONE);
            } else {
                Glide.with(context)
                        .load(tag.icon)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Hiding the failed icon with GONE removes its space and its 4dp
                                // margin, so the text moves left to the tag's start.
                                iv.setVisibility(GONE);
                                // Returning false lets Glide continue its default failure handling
                                // on the target as well.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(iv);

            }
            // The icon is added before the text, so each tag reads icon then label; icons set to
            // GONE take no space.
            addView(iv);
            addView(tv);
        }
    }
}
