/*
 * Image view whose background follows an integer state and shows a pressed look while touched.
 * setState() picks one of five preloaded drawables, and onTouchEvent() switches to the pressed
 * state and nudges the content down, then restores the earlier state and the original padding on
 * release or cancel.
 */
package com.jalrorix.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageItemView extends AppCompatImageView implements Stateful {

    private Drawable defaultDrawable;
    private Drawable pressedDrawable;
    private Drawable secondStateDrawable;
    private Drawable firstStateDrawable;
    private Drawable selectedDrawable;
    private int state;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int pressedPaddingOffset;

    /**
     * State in effect when the current press began; a setState() call made while pressed is
     * overwritten on release.
     */
    private int savedState;

    public ImageItemView(Context context) {
        super(context);
        initDrawables(context);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    public ImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDrawables(context);
    }

    private void initDrawables(Context context) {
        // mutate() gives these two drawables their own state, so the alpha below does not change
        // other users of the same resources; the other three keep full opacity.
        defaultDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an1).mutate();
        pressedDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an2).mutate();
        defaultDrawable.setAlpha(0xD9);
        pressedDrawable.setAlpha(0xD9);

        secondStateDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an3);
        firstStateDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an4);
        selectedDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an9);

        // Applied before padding is read, since setting a background drawable that has padding can
        // change the view's padding, so the saved values include it.
        applyBackground();

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        // The cast truncates: at density 2.0 this is 20px, at 1.5 it is 15px.
        pressedPaddingOffset = dpToPx(context, 10);

        setSoundEffectsEnabled(false);
    }

    private static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setState(int state) {
        this.state = state;
        applyBackground();
    }

    @Override
    public int getState() {
        return state;
    }

    private void applyBackground() {
        final Drawable drawable = resolveDrawable();
        // A null drawable leaves the current background in place rather than clearing it.
        if (drawable == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);

        } else {
            //noinspection deprecation
            setBackgroundDrawable(drawable);
        }
    }

    private Drawable resolveDrawable() {
        Drawable result;

        // 0 and any unknown value fall back to the default drawable; 3 is the value onTouchEvent
        // uses for a press.
        switch (state) {
            case 1:
                result = firstStateDrawable;
                break;
            case 2:
                result = secondStateDrawable;
                break;
            case 3:
                result = pressedDrawable;
                break;
            case 4:
                result = selectedDrawable;
                break;
            case 0:
            default:
                result = defaultDrawable;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        // While touched, show the pressed background and shift the content down
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saved before switching to 3 so the release branch can put the caller's state
                // back.
                savedState = getState();
                setState(3);
                // Only the top padding grows, which pushes the image down by the offset.
                setPadding(paddingLeft, paddingTop + pressedPaddingOffset, paddingRight, paddingBottom);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                setState(savedState);
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                break;

            default:
                break;
        }

        // Platform handling still runs for every event, so click listeners fire as usual.
        return super.onTouchEvent(event);
    }
}
