/*
 * Text button whose background comes from a (state, style) pair. state picks one of five drawable
 * sets and style picks the column inside that set. setState and setStyle redraw the background at
 * once. While pressed the view shows state 3 and shifts its text down by 10dp, then restores the
 * state it had before the press when the touch ends. Click sounds are off, so callers play their
 * own.
 */
package com.jalrorix.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TextItemView extends AppCompatTextView implements Stateful {
    private int state;
    private int savedState;
    private int paddingLeft,paddingTop,paddingRight,paddingBottom, pressedOffset,style;
    /**
     * Each array holds one drawable per style 0 to 5. States 1 and 2 use the style-0 drawable for
     * every style, and state 4 uses it for styles 0 to 4.
     */
    private Drawable[] stateOneDrawables = new Drawable[6];
    private Drawable[] stateTwoDrawables = new Drawable[6];
    private Drawable[] normalDrawables = new Drawable[6];
    private Drawable[] stateThreeDrawables = new Drawable[6];
    private Drawable[] stateFourDrawables = new Drawable[6];

    public TextItemView(Context context) {
        super(context);
        initDrawables(context);
    }

    public TextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    public TextItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context);
    }

    /**
     * state and style are still 0 here, so the first background is normalDrawables[0].
     */
    private void initDrawables(Context context) {
        normalDrawables[0] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an1);
        stateThreeDrawables[0] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an2);
        stateFourDrawables[0] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an9);
        stateTwoDrawables[0] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an3);
        stateOneDrawables[0] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an4);

        normalDrawables[1] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an5);
        stateThreeDrawables[1] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an6);
        stateFourDrawables[1] = stateFourDrawables[0];
        stateOneDrawables[1] = stateOneDrawables[0];
        stateTwoDrawables[1] = stateTwoDrawables[0];

        normalDrawables[2] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an7);
        stateThreeDrawables[2] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an8);
        stateFourDrawables[2] = stateFourDrawables[0];
        stateOneDrawables[2] = stateOneDrawables[0];
        stateTwoDrawables[2] = stateTwoDrawables[0];

        normalDrawables[3] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an10);
        stateThreeDrawables[3] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an11);
        stateFourDrawables[3] = stateFourDrawables[0];
        stateOneDrawables[3] = stateOneDrawables[0];
        stateTwoDrawables[3] = stateTwoDrawables[0];

        normalDrawables[4] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an12);
        stateThreeDrawables[4] = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an13);
        stateFourDrawables[4] = stateFourDrawables[0];
        stateOneDrawables[4] = stateOneDrawables[0];
        stateTwoDrawables[4] = stateTwoDrawables[0];

        normalDrawables[5] = ContextCompat.getDrawable(context, R.drawable.ssyx_xgq_button_l);
        stateThreeDrawables[5] = ContextCompat.getDrawable(context, R.drawable.ssyx_xgq_button_l_p);
        stateFourDrawables[5] = ContextCompat.getDrawable(context, R.drawable.ssyx_xgq_button_h);
        stateOneDrawables[5] = stateOneDrawables[0];
        stateTwoDrawables[5] = stateTwoDrawables[0];

        // The background goes in before the padding is read, because a background with its own
        // padding can replace the view's padding when it is set.
        applyBackground();
        // onTouchEvent restores padding from these fields, so padding set after construction is
        // replaced by the padding captured here on the first touch.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        // Truncates to whole pixels: 10dp at density 2.75 gives 27px.
        pressedOffset = dpToPx(context, 10);
        setSoundEffectsEnabled(false); //关闭自动点击音效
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

    /**
     * style must be 0 to 5; any other value makes currentDrawable index past the arrays and throw.
     */
    public void setStyle(int style) {
        this.style = style;
        applyBackground();
    }

    private void applyBackground() {
        Drawable drawable = currentDrawable();
        // A null entry leaves the current background as it is.
        if (drawable == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    private Drawable currentDrawable() {
        Drawable drawable;

        // States 1 to 4 have their own sets; any other value, including the initial 0, falls back
        // to the normal set.
        switch (state) {
            case 1:
                drawable = stateOneDrawables[style];
                break;
            case 2:
                drawable = stateTwoDrawables[style];
                break;
            case 3:
                drawable = stateThreeDrawables[style];
                break;
            case 4:
                drawable = stateFourDrawables[style];
                break;
            default:
                drawable = normalDrawables[style];
                break;
        }
        return drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view gets default handling with no pressed look.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The state from before the press is restored on release, so a setState call made
                // while the finger is down is overwritten when it lifts.
                savedState = getState();
                setState(3);
                setPadding(paddingLeft, paddingTop + pressedOffset, paddingRight, paddingBottom);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                setState(savedState);
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                break;
        }
        // Always passes the event on, so the normal click handling still runs.
        return super.onTouchEvent(event);
    }

}
