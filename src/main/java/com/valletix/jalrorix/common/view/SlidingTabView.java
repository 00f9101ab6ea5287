/*
 * Shows one tab as a title with an icon above it, plus an optional dot or count badge.
 * onFinishInflate must find the child views before bind, and bind must run before setOffset
 * because setOffset changes the drawables bind creates. setOffset, driven by SlidingTabLayout,
 * cross-fades from the normal icon to the selected icon and blends the title color between the two
 * colors.
 */
package com.valletix.jalrorix.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.jalrorix.util.CommonUtils;

public class SlidingTabView extends RelativeLayout {

    private TextView titleView;
    private ImageView tipsIcon;
    private TextView tipsNumber;
    private int normalColor, selectedColor;
    private int padding;

    /**
     * Index 0 is the normal icon and index 1 is the tinted selected icon; both are stacked in one
     * LayerDrawable and shown by alpha alone.
     */
    private Drawable[] drawables = new Drawable[2];
    private LayerDrawable layers;
    /**
     * Starts outside the 0 to 1 range so the first setOffset call always takes effect.
     */
    private float offset = -1;

    public SlidingTabView(Context context) {
        this(context, null);
    }

    public SlidingTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlidingTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // One dp, used as the gap between the icon and the title.
        padding = (int) (1 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout, or the later calls on these views fail.
        titleView = (TextView) findViewById(R.id.tab_item_text);
        tipsIcon = (ImageView) findViewById(R.id.tab_item_tips);
        tipsNumber = (TextView) findViewById(R.id.tab_item_tips_number);
    }

    public void bind(SlidingTabLayout.TabItem item) {
        titleView.setText(item.title);
        normalColor = item.normalColor;
        selectedColor = item.selectedColor;
        titleView.setTextColor(normalColor);

        drawables[0] = ContextCompat.getDrawable(getContext(), item.normalIconRes);
        drawables[1] = ContextCompat.getDrawable(getContext(), item.selectedIconRes);
        // Only the selected icon is tinted; the normal icon keeps its own colors.
        drawables[1] = CommonUtils.tintDrawable(drawables[1], selectedColor);

        // Matches the normal look at offset 0: normal icon opaque and selected icon hidden.
        drawables[0].setAlpha(255);
        drawables[1].setAlpha(0);
        layers = new LayerDrawable(drawables);
        // Placed as the top compound drawable, so the icon sits above the text.
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, layers, null, null);
        titleView.setCompoundDrawablePadding(padding);
    }

    public void setOffset(float offset) {
        // The equality check avoids setting the color and alpha again on every parent redraw.
        if (this.offset != offset) {
            this.offset = offset;
            titleView.setTextColor(blendColor(selectedColor, normalColor, offset));
            // Offset 0.3 gives 255*0.3 = 76.5, truncated to 76, so the normal icon gets alpha 179
            // and the selected icon gets 76.
            drawables[0].setAlpha(255 - (int) (255 * offset));
            drawables[1].setAlpha((int) (255 * offset));
        }
    }

    public void showTips(int type) {
        // Type 0 hides the dot and any other value shows it; the count badge is always hidden
        // here.
        tipsIcon.setVisibility(type == 0 ? GONE : VISIBLE);
        tipsNumber.setVisibility(GONE);
    }

    public void setTipsNumber(int number) {
        tipsIcon.setVisibility(GONE);
        tipsNumber.setVisibility(number == 0 ? GONE : VISIBLE);
        // Counts above 99 are capped in the text, so 150 shows as "99+"; zero still sets text but
        // stays hidden.
        String text = number > 99 ? "99+" : String.valueOf(number);
        tipsNumber.setText(text);
    }

    /**
     * Linear blend per channel: ratio 1 gives color1 and 0 gives color2. Red channels 200 and 100
     * at ratio 0.3 give 60 + 70 = 130. Alpha is dropped, so the result is opaque.
     */
    private static int blendColor(int color1, int color2, float ratio) {
        float inverseRatio = 1 - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
