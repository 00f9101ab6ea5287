/*
 * An image button that picks its background from five fixed drawables by an integer state (0
 * default, 1 selected, 2 focused, 3 pressed, 4 disabled) and pushes its content down while
 * touched. setState sets the enabled flag and background together. The touch handler calls it to
 * switch between pressed and default.
 */
package com.valletix.jalrorix.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valletix.jalrorix.R;

public class ImageItemView extends AppCompatImageView implements SortItem {

    private Drawable defaultDrawable, pressedDrawable, disabledDrawable,
            selectedDrawable, focusedDrawable;

    /**
     * Current visual state. Any value other than 1 to 4 falls to the default drawable.
     */
    private int state;

    /**
     * Padding as it was right after construction; the press effect returns to these exact values.
     */
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /**
     * Extra top padding while pressed: 10 dp, so 20 px at density 2.0.
     */
    private int pressOffset;

    public ImageItemView(Context context) {
        super(context);
        init(context);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        defaultDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an1);
        pressedDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an2);
        focusedDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an3);
        selectedDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an4);
        disabledDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tm_an9);
        updateBackground();
        // Read after super has applied any padding from XML attributes, so the press offset is
        // added to the laid-out padding.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        pressOffset = dpToPx(context, 10);
        // Click sounds are turned off for this view.
        setSoundEffectsEnabled(false);
    }

    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public void setState(int state) {
        this.state = state;
        // state 4 is the disabled state
        if (this.state == 4) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
        updateBackground();
    }

    private void updateBackground() {
        Drawable drawable = selectDrawable();
        // A null drawable leaves the current background unchanged.
        if (drawable != null) {
            // setBackground exists from API 16. Older devices use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(drawable);
            } else {
                setBackgroundDrawable(drawable);
            }
        }
    }

    private Drawable selectDrawable() {
        switch (state) {
            case 4:
                return disabledDrawable;
            case 2:
                return focusedDrawable;
            case 3:
                return pressedDrawable;
            case 1:
                return selectedDrawable;
            default:
                return defaultDrawable;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view keeps its state and padding and gets only the default touch handling.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press the view shows the pressed background and shifts its content down by
                // pressOffset through the top padding.
                setState(3);
                setPadding(paddingLeft, paddingTop + pressOffset, paddingRight, paddingBottom);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Release, cancel or an outside touch all return to state 0, whatever state was
                // set before the press, and remove the offset.
                setState(0);
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                break;
        }
        return super.onTouchEvent(event);
    }

}
