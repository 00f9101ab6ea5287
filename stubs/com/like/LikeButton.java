// Stand-in for LikeButton of the LikeButton library (com.github.jd-alexander, not served by any registry).
package com.like;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** An icon that switches between a liked and an unliked picture; a click toggles it with a short pop. */
public class LikeButton extends FrameLayout implements View.OnClickListener {
    private final ImageView icon;
    private Drawable likeDrawable;
    private Drawable unLikeDrawable;
    private boolean isChecked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    public void setLikeDrawableRes(int resId) {
        likeDrawable = ContextCompat.getDrawable(getContext(), resId);
        showState();
    }

    public void setUnlikeDrawableRes(int resId) {
        unLikeDrawable = ContextCompat.getDrawable(getContext(), resId);
        showState();
    }

    public void setLiked(Boolean status) {
        isChecked = status != null && status;
        showState();
    }

    public boolean isLiked() {
        return isChecked;
    }

    private void showState() {
        icon.setImageDrawable(isChecked ? likeDrawable : unLikeDrawable);
    }

    /** Toggles the state; becoming liked pops the icon from small to full size. */
    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        isChecked = !isChecked;
        showState();
        icon.animate().cancel();
        if (isChecked) {
            icon.setScaleX(0.2f);
            icon.setScaleY(0.2f);
            icon.animate().scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(new OvershootInterpolator(4f)).start();
        } else {
            icon.setScaleX(1f);
            icon.setScaleY(1f);
        }
    }
}
