/*
 * Shows a GroupPage as a TabLayout of custom tab views. The selected tab index is remembered per
 * section, keyed by the section's hashCode, so a rebind restores the selection. Tabs share the
 * width equally when every label fits; otherwise each tab is sized to its label. A tap on a tab
 * view sets tabSwitched before selecting. TabSelectedListener acts only when that flag is set,
 * running the highlight animation and calling the fragment's onGroupSelected, so selection during
 * bind triggers no callback. clearSelections resets every remembered choice.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.GroupPage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.AppUtils;

import java.util.HashMap;
import java.util.List;

public class TabGroupsBinder extends BaseNativeItem {
    /**
     * Set by a user tap just before tab.select() and reset by onTabSelected, so only tap-driven
     * selections are handled.
     */
    private boolean tabSwitched;
    /**
     * A missing entry means the first tab is used.
     */
    private HashMap<Integer/*section hash code*/, Integer/*tab index*/> selectedTabs = new HashMap<>();
    /**
     * Created in createTabHolder and used by bindTabs to measure labels at 16sp bold, the
     * selected-tab style.
     */
    private Paint textPaint;

    public TabGroupsBinder(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createTabHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindTabs((TabHolder)holder, (GroupPage)item);
    }

    public void clearSelections() {
        if (selectedTabs!=null)
            selectedTabs.clear();
    }

    class TabHolder extends RecyclerView.ViewHolder{
        TabLayout tabLayout;
        public TabHolder(View itemView) {
            super(itemView);
            tabLayout = (TabLayout)itemView;
        }
    }

    @NonNull
    protected TabHolder createTabHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        textPaint = new Paint();
        textPaint.setTextSize(AppUtils.sp(parent.getContext(), 16));
        textPaint.setFakeBoldText(true);
        View view = inflater.inflate(R.layout.native_page_groups, parent, false);
        return new TabHolder(view);
    }

    protected void bindTabs(@NonNull final TabHolder holder, @NonNull final GroupPage section) {
        // Drops the tabs of a previous bind so a recycled holder does not collect extra tabs.
        holder.tabLayout.removeAllTabs();
        List<GroupPage.GroupEntry> groups = section.list;
        if (groups == null || groups.size() <= 0)
            return;
        Context context = holder.tabLayout.getContext();
        // Usable width is the screen width minus twice the page margin.
        int origin = (int) (AppUtils.screenSize(context)[0] - context.getResources().getDimension(R.dimen.native_page_margin) * 2);
        // Example: 1000px of usable width with 4 groups gives 1000*2/7 = 285 per tab; with 2
        // groups it gives 500.
        final int screenWidth = groups.size()>3? origin*2/7: origin/groups.size();
        // tabs share the width equally only if every label fits into it
        boolean isEqual = true;
        for (GroupPage.GroupEntry s : groups) {
            // A label needs its measured width plus 22dp of padding on each side; if any label
            // does not fit the share, all tabs fall back to their own widths.
            if ((int)(textPaint.measureText(s.name)+AppUtils.dp(context, 22)*2) > screenWidth){
                isEqual = false;
                break;
            }
        }
        for (GroupPage.GroupEntry group : groups) {
            final TabLayout.Tab tab = holder.tabLayout.newTab();
            View view = LayoutInflater.from(context).inflate(R.layout.native_pager_tab_groups, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            // The section type is kept on the label and cast back to int in onTabSelected, so it
            // must be an integer value.
            tv_name.setTag(section.type);
            tv_name.setText(group.name);
            if (!TextUtils.isEmpty(group.icon)){
                ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_mark);
                loadImage(iv_mark,group.icon);
            }
            tab.setCustomView(view);
            int tabWidth = isEqual?screenWidth:(int)(textPaint.measureText(group.name)+AppUtils.dp(context, 22)*2);
            // The width is applied to the custom view's layout parameters after it has been set as
            // the tab's view.
            view.getLayoutParams().width = tabWidth;
            view.requestLayout();
            holder.tabLayout.addTab(tab);
            // The tab count only equals the group count after the last tab is added, so only the
            // last tab hides its divider.
            if (holder.tabLayout.getTabCount()== groups.size()){
                view.findViewById(R.id.line_splite).setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tab that is already remembered for this section does nothing.
                    if (Integer.valueOf(tab.getPosition()).equals(selectedTabs.get(section.hashCode()))){
                        return;
                    }
                    // The flag must be set before select() so the listener treats this as a user
                    // switch.
                    tabSwitched = true;
                    tab.select();
                    selectedTabs.put(section.hashCode(),tab.getPosition());
                }
            });
        }
        if (selectedTabs.get(section.hashCode()) == null) {
            selectedTabs.put(section.hashCode(), 0);
        }
        // Selecting the remembered tab while tabSwitched is false restores the highlight without
        // calling onGroupSelected.
        holder.tabLayout.getTabAt(selectedTabs.get(section.hashCode())).select();
        // Removes the previous bind's listener so only one listener is attached at a time.
        holder.tabLayout.clearOnTabSelectedListeners();
        holder.tabLayout.addOnTabSelectedListener(new TabSelectedListener());
        // The restored tab is styled directly to its selected look (blue, 16, bold, blue
        // underline) with no animation.
        TextView tvName = (TextView) holder.tabLayout.getTabAt(selectedTabs.get(section.hashCode())).getCustomView().findViewById(R.id.tv_name);
        tvName.setTextColor(0xFF00B9FF);
        tvName.setTextSize(16);
        tvName.getPaint().setFakeBoldText(true);
        holder.tabLayout.getTabAt(selectedTabs.get(section.hashCode())).getCustomView().findViewById(R.id.v_line).setBackgroundColor(0xFF00B9FF);
    }

    /**
     * Animates the text size and colour together over 100ms.
     */
    private void animateTextColor(TextView textView,float startSize,float endSize,int startColor,int endColor) {
        ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(textView, "textSize", startSize, endSize);
        ObjectAnimator colorAnimator = ObjectAnimator.ofObject(textView, "textColor", new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // Each ARGB channel is interpolated linearly and truncated to int; example: from
                // 0xFF666666 to 0xFF00B9FF at fraction 0.5, red goes 102→51, green 102→143, blue
                // 102→178, and alpha stays 255.
                int startA = (startValue >> 24) & 0xff;
                int startR = (startValue >> 16) & 0xff;
                int startG = (startValue >> 8) & 0xff;
                int startB = startValue & 0xff;

                int endA = (endValue >> 24) & 0xff;
                int endR = (endValue >> 16) & 0xff;
                int endG = (endValue >> 8) & 0xff;
                int endB = endValue & 0xff;

                return (startA + (int) (fraction * (endA - startA))) << 24 |
                        (startR + (int) (fraction * (endR - startR))) << 16 |
                        (startG + (int) (fraction * (endG - startG))) << 8 |
                        (startB + (int) (fraction * (endB - startB)));
            }
        }, startColor, endColor);
        AnimatorSet textAnimSet = new AnimatorSet();
        textAnimSet.setDuration(100);
        textAnimSet.playTogether(sizeAnimator, colorAnimator);
        textAnimSet.start();
    }

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener{

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Ignores selections that no tap started, such as the restore during bind.
            if (!tabSwitched) return;
            tabSwitched = false;
            final View view = tab.getCustomView();
            // Posted to the view's queue, so the styling runs after the current selection
            // dispatch.
            view.post(new Runnable() {
                @Override
                public void run() {
                    final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                    tvName.getPaint().setFakeBoldText(true);
                    animateTextColor(tvName,14,16,0xFF666666,0xFF00B9FF);
                    view.findViewById(R.id.v_line).setBackgroundColor(0xFF00B9FF);
                    // Tells the fragment the group label and the section type stored on the
                    // label's tag.
                    getFragment().onGroupSelected(tvName.getText().toString(),(int)tvName.getTag());
                }
            });
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            final View v = tab.getCustomView();
            v.post(new Runnable() {
                @Override
                public void run() {
                    TextView tvName = (TextView) v.findViewById(R.id.tv_name);
                    // A label whose text size already equals 14dp in pixels counts as deselected
                    // and is left unchanged.
                    if (tvName.getTextSize() == AppUtils.dp(tvName.getContext(),14)){
                        return;
                    }
                    tvName.getPaint().setFakeBoldText(false);
                    animateTextColor(tvName,16,14,0xFF00B9FF,0xFF666666);
                    v.findViewById(R.id.v_line).setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
