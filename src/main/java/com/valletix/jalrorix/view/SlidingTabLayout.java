/*
 * Builds a bottom bar of five tabs from one inflated layout, wraps each tab's views in a TabItem,
 * and routes a click on any tab through one shared listener to the TabLayoutCallback the host
 * sets. Each TabItem starts hidden and appears only after setData gives it labels, colours, icons
 * and backgrounds. setTabSelect then gives the tab whose position matches the selected look and
 * every other tab the normal look. Tip badges are set per tab through getTab; the third tab is
 * built without tip views.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.jalrorix.util.AppUtils;

public class SlidingTabLayout extends FrameLayout {
    private TabItem[] tabItems;
    private TabLayoutCallback callback;
    /**
     * Shared by all five tabs; it forwards the clicked tab's position to the callback, and the
     * click is dropped while no callback is set.
     */
    private TabItem.OnTabItemClickListener tabClickListener = new TabItem.OnTabItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (callback != null) {
                callback.onTabSelected(position);
            }
        }
    };


    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs(context);
    }

    /**
     * Inflates into this FrameLayout itself, so the IDs below are found among its own children;
     * each array index equals that TabItem's position, which getTab and setTabSelect rely on.
     */
    private void initTabs(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_tab_linearlayout, this);
        tabItems = new TabItem[5];
        View view = findViewById(R.id.tab_item_1);
        TextView textView = (TextView) findViewById(R.id.tab_item_text1);
        ImageView imageView = (ImageView) findViewById(R.id.tab_item_img1);
        ImageView tip = (ImageView) findViewById(R.id.tab_item_tips1);
        TextView tipNumber = (TextView) findViewById(R.id.tab_item_tips_number1);
        tabItems[0] = new TabItem(0, view, textView, imageView, tip, tipNumber);

        view = findViewById(R.id.tab_item_2);
        textView = (TextView) findViewById(R.id.tab_item_text2);
        imageView = (ImageView) findViewById(R.id.tab_item_img2);
        tip = (ImageView) findViewById(R.id.tab_item_tips2);
        tipNumber = (TextView) findViewById(R.id.tab_item_tips_number2);
        tabItems[1] = new TabItem(1, view, textView, imageView, tip, tipNumber);

        // The third slot uses the four-argument constructor, so its tipsIcon and tipsNumber stay
        // null and the tip setters apply only to the other four tabs.
        view = findViewById(R.id.tab_item_3);
        imageView = (ImageView) findViewById(R.id.tab_item_text3);
        textView = (TextView) findViewById(R.id.tab_item_lable3);
        tabItems[2] = new TabItem(2, view, imageView, textView);

        view = findViewById(R.id.tab_item_4);
        textView = (TextView) findViewById(R.id.tab_item_text4);
        imageView = (ImageView) findViewById(R.id.tab_item_img4);
        tip = (ImageView) findViewById(R.id.tab_item_tips4);
        tipNumber = (TextView) findViewById(R.id.tab_item_tips_number4);
        tabItems[3] = new TabItem(3, view, textView, imageView, tip, tipNumber);

        view = findViewById(R.id.tab_item_5);
        textView = (TextView) findViewById(R.id.tab_item_text5);
        imageView = (ImageView) findViewById(R.id.tab_item_img5);
        tip = (ImageView) findViewById(R.id.tab_item_tips5);
        tipNumber = (TextView) findViewById(R.id.tab_item_tips_number5);
        tabItems[4] = new TabItem(4, view, textView, imageView, tip, tipNumber);
        // Listeners are attached only after all five items exist; a click before
        // setTabLayoutCallback reaches tabClickListener but goes no further.
        for (TabItem tabItem : tabItems) {
            tabItem.setOnItemClickListener(tabClickListener);
        }
    }

    public void setTabLayoutCallback(TabLayoutCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null for an index of 5 or more instead of throwing, so callers must check the result
     * before calling setData or the tip setters.
     */
    public TabItem getTab(int index) {
        if (index < tabItems.length) {
            return tabItems[index];
        }
        return null;
    }

    /**
     * Matches on each item's stored position rather than the array index, though the two agree
     * here; a position that matches no tab, such as -1, leaves every tab in its normal look.
     */
    public void setTabSelect(int position) {
        for (TabItem tabItem : tabItems) {
            tabItem.setSelectedState(tabItem.position == position);
        }
    }

    /**
     * Holds one tab's views and two sets of appearance values, normal and selected, and reports
     * its own click with the position it was given at construction.
     */
    public static class TabItem implements View.OnClickListener {
        private int position;
        private TextView text;
        private ImageView icon;
        private ImageView tipsIcon;
        private TextView tipsNumber;
        private View itemView;
        private Context context;

        private String textNormal;
        private String textSelected;
        private int textColorNormal;
        private int textColorSelected;
        private Drawable iconNormal;
        private Drawable iconSelected;
        private Drawable bgNormal;
        private Drawable bgSelected;

        private OnTabItemClickListener listener;

        /**
         * Icon-and-label tab with no tip views; the context is taken from the icon, so icon must
         * not be null, and the tab stays GONE until setData.
         */
        public TabItem(int position, View itemView, ImageView icon, TextView text) {
            this.itemView = itemView;
            this.position = position;
            this.icon = icon;
            this.text = text;
            itemView.setOnClickListener(this);
            context = icon.getContext();
            itemView.setVisibility(View.GONE);
        }

        /**
         * Tab with tip dot and number views; the context is taken from the text view, and the tab
         * stays GONE until setData.
         */
        public TabItem(int position, View itemView, TextView text, ImageView icon, ImageView tip, TextView tipNumber) {
            this.itemView = itemView;
            this.position = position;
            this.text = text;
            this.icon = icon;
            tipsIcon = tip;
            tipsNumber = tipNumber;
            itemView.setOnClickListener(this);
            context = text.getContext();
            itemView.setVisibility(View.GONE);
        }

        /**
         * Stores both looks, applies the normal one and then shows the tab; later setSelectedState
         * calls read only these stored fields, so setData must come first.
         */
        public void setData(String textNormal, String textSelected,
                            int textColorNormal, int textColorSelected,
                            Drawable iconNormal, Drawable iconSelected,
                            Drawable bgNormal, Drawable bgSelected) {
            this.textColorNormal = textColorNormal;
            this.textColorSelected = textColorSelected;
            this.textNormal = textNormal;
            this.textSelected = textSelected;
            this.iconNormal = iconNormal;
            this.iconSelected = iconSelected;
            this.bgNormal = bgNormal;
            this.bgSelected = bgSelected;
            setSelectedState(false);
            itemView.setVisibility(View.VISIBLE);
        }

        public void setSelectedState(boolean selected) {
            if (icon != null) {
                icon.setImageDrawable(selected ? iconSelected : iconNormal);
            }
            if (text != null) {
                if (TextUtils.isEmpty(textNormal) || " ".equals(textNormal)) {
                    // No label: hide the text and center a larger icon
                    text.setVisibility(View.GONE);
                    // The cast requires the icon's parent to be a RelativeLayout. The 31dp size is
                    // applied on every call, whether selected or not, and textSelected is never
                    // shown in this branch.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                    params.width = AppUtils.dpToPx(context, 31.0F);
                    params.height = AppUtils.dpToPx(context, 31.0F);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    icon.setLayoutParams(params);
                } else {
                    text.setVisibility(View.VISIBLE);
                    text.setTextColor(selected ? textColorSelected : textColorNormal);
                    text.setText(selected ? textSelected : textNormal);
                }
            }
            // Runs whether or not text and icon exist; a null background drawable clears the
            // background.
            itemView.setBackground(selected ? bgSelected : bgNormal);
        }

        public void setOnItemClickListener(OnTabItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        /**
         * Any non-zero number shows the plain dot and zero hides it; the number view is hidden,
         * and setTipsNumber hides the dot in turn, so only one badge shows at a time.
         */
        public void setTipsDot(int number) {
            tipsIcon.setVisibility(number == 0 ? View.GONE : View.VISIBLE);
            tipsNumber.setVisibility(View.GONE);
        }

        /**
         * Numbers above 99 read "99+", so 100 shows as 99+ and 42 as 42; zero hides the badge,
         * though its text is still set to 0.
         */
        public void setTipsNumber(int number) {
            tipsIcon.setVisibility(View.GONE);
            tipsNumber.setVisibility(number == 0 ? View.GONE : View.VISIBLE);
            tipsNumber.setText(number > 99 ? "99+" : String.valueOf(number));
        }

        public interface OnTabItemClickListener {
            void onItemClick(int position);
        }
    }

    public interface TabLayoutCallback {
        void onTabSelected(int position);
    }
}
