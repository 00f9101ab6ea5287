/*
 * Renders a SpanGridPage as an optional section header above a grid of icon entries, each of which
 * can show a subtitle and an unread badge. The binder's sectionMode, fixed at construction, goes
 * to GridSectionHolder and GridAdapter, where it picks backgrounds, paddings and icon size, and to
 * bindSection, where it decides whether the header shows. Binding a row sets the header content,
 * picks the grid's column count, hands the page's list to the adapter and registers the header's
 * click action. Taps on the header or on an entry go to the inherited handleAction. On the first
 * bind inside a POuterFragment that is not yet loaded, a timed guide hint may appear.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.POuterFragment;
import com.valletix.jalrorix.nativepage.model.SpanGridPage;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.RichTextUtils;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MutilGridBinder extends BaseNativeItem {

    /**
     * Set once in the constructor and read by every holder and bind. A value of 0 hides the
     * section header and uses the flat white style, 1 uses the rounded style, and any other value
     * shows the header with the layout's own styling.
     */
    private int sectionMode;
    /**
     * Holds the hint view of the row that last showed the guide; the timer callback hides it
     * through this field.
     */
    private View guideView;
    /**
     * Handle of the three-second hide timer that showGuide starts.
     */
    private Disposable guideSubscription;

    public MutilGridBinder(AbsFragment fragment, int sectionMode) {
        super(fragment);
        this.sectionMode = sectionMode;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected GridSectionHolder createHolder(@NonNull LayoutInflater inflater,
                                                              @NonNull ViewGroup parent) {
        View layout = inflater.inflate(R.layout.native_page_item_mutil_grid, parent, false);
        return new GridSectionHolder(layout, this, sectionMode);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object model) {
        bindSection((GridSectionHolder) viewHolder, (SpanGridPage) model);
    }

    protected void bindSection(@NonNull GridSectionHolder holder, @NonNull final SpanGridPage page) {

        // mode 0 shows the grid without its section header
        switch (sectionMode) {
            case 0:
                holder.sectionView.setVisibility(View.GONE);
                break ;
            default:
                // Each header part has its visibility set on every branch, because a recycled
                // holder may still show parts from an earlier page.
                holder.sectionView.setVisibility(View.VISIBLE);

                // A non-empty htmltitle takes precedence and is rendered as rich text; the plain
                // title is used only when htmltitle is empty, and the title view is hidden when
                // both are empty.
                if (!TextUtils.isEmpty(page.section.htmltitle)) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    RichTextUtils.setRichText(holder.titleView, page.section.htmltitle);
                }else if (!TextUtils.isEmpty(page.section.title)) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(page.section.title);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
                // The more link shows either text or an icon, never both. A non-empty moretitle
                // shows as text and hides the icon; only without it does the more image load, and
                // the icon is hidden when that is also empty.
                if (!TextUtils.isEmpty(page.section.moretitle)) {
                    holder.moreTitleView.setVisibility(View.VISIBLE);
                    holder.moreIcon.setVisibility(View.GONE);
                    holder.moreTitleView.setText(page.section.moretitle);
                } else {
                    holder.moreTitleView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(page.section.more)) {
                        holder.moreIcon.setVisibility(View.VISIBLE);
                        loadImageWithOptions(holder.moreIcon, page.section.more, null);
                    } else {
                        holder.moreIcon.setVisibility(View.GONE);
                    }
                }
        }


        // A spanCount of 0 lets the item count pick the columns. Lists of 5, 9 or 10 entries use
        // five columns (one row, a row of five plus one of four, or two full rows), and every
        // other count uses four, so 8 entries make two rows of four. Any non-zero spanCount is
        // used as given.
        if (page.spanCount == 0) {
            if (page.list.size() == 5 || page.list.size() == 9 || page.list.size() == 10) {
                holder.layoutManager.setSpanCount(5);

            } else {
                holder.layoutManager.setSpanCount(4);
            }
        } else {
            holder.layoutManager.setSpanCount(page.spanCount);
        }
        holder.adapter.setItems(page.list);
        // The header listener is replaced on each bind and captures this page, so a recycled row
        // acts on its current section.
        holder.sectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(page.section.action);
            }
        });

        // Only a POuterFragment carries the isLoaded flag. Setting it before showing the guide
        // means later binds in the same fragment, including rebinds of this row, skip the guide.
        if (getFragment() instanceof POuterFragment) {
            POuterFragment fragment = (POuterFragment) getFragment();
            if (!fragment.isLoaded) {
                fragment.isLoaded = true;
                showGuide(holder.itemView);
            }
        }
    }

    // Shows the guide hint at most three times, hiding it again after three seconds.
    private void showGuide(View parentView) {
        Context context = parentView.getContext();
        // The stored count under guide_box_funs is raised before the hint appears, so after
        // showings at counts 0, 1 and 2, a read of 3 skips it.
        int count = PrefUtils.getInt(context, "guide_box_funs", 0);
        if (count < 3) {
            guideView = parentView.findViewById(R.id.tv_guide);
            guideView.setVisibility(View.VISIBLE);
            PrefUtils.putInt(context, "guide_box_funs", ++count);
            AppUtils.pulseView(guideView);
            // The timer emits once after three seconds and is observed on the main thread, since
            // the callback changes a view's visibility.
            guideSubscription = io.reactivex.Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (guideView != null) guideView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    static class GridSectionHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView moreIcon;
        TextView moreTitleView;
        View divider;
        RecyclerView gridView;
        GridLayoutManager layoutManager;
        GridAdapter adapter;
        RelativeLayout sectionView;
        RelativeLayout rootView;

        GridSectionHolder(View itemView, MutilGridBinder binder, int sectionMode) {
            super(itemView);
            sectionView = (RelativeLayout) itemView.findViewById(R.id.section_view);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            titleView = (TextView) itemView.findViewById(R.id.title);
            moreTitleView = (TextView) itemView.findViewById(R.id.more_title);
            moreIcon = (ImageView) itemView.findViewById(R.id.more);
            divider = itemView.findViewById(R.id.diliver);
            gridView = (RecyclerView) itemView.findViewById(R.id.mutil_grid);
            // Mode 0 gives white, flat backgrounds, no root padding and 10 dp under the grid. Mode
            // 1 gives a rounded grid on a tinted root with 20 dp above and 16 dp below the grid,
            // and on tablets adds 24 dp of root padding plus 30 dp insets for the title and more
            // views.
            if(sectionMode == 0){
                gridView.setBackgroundResource(R.drawable.shape_recycler_white_no_cornorbg);
                rootView.setBackgroundColor(Color.WHITE);
                gridView.setPadding(0, Utils.dp(itemView.getContext(), 0), 0,Utils.dp(itemView.getContext(), 10));
                rootView.setPadding(0, 0,0,0);
            }else if(1 == sectionMode){
                gridView.setBackgroundResource(R.drawable.native_pager_shape_recycler_corner_bg);
                rootView.setBackgroundColor(0x0FEAEAEA);
                if(Utils.isTablet(itemView.getContext())) {
                    int padding = Utils.dp(itemView.getContext(), 30);
                    rootView.setPadding(Utils.dp(itemView.getContext(), 24), Utils.dp(itemView.getContext(), 24),
                            Utils.dp(itemView.getContext(), 24), 0);
                    titleView.setPadding(padding, 0, 0, 0);
                    moreIcon.setPadding(0, 0, padding, 0);
                    moreTitleView.setPadding(0, 0, padding, 0);
                }
                gridView.setPadding(0, Utils.dp(itemView.getContext(), 20), 0,Utils.dp(itemView.getContext(), 16));
            }
            gridView.setFocusableInTouchMode(false);
            // Starts with four columns; bindSection sets the real count for each page before
            // handing over its items.
            layoutManager = new GridLayoutManager(itemView.getContext(), 4);
            adapter = new GridAdapter(binder, sectionMode);
            gridView.setLayoutManager(layoutManager);
            gridView.setAdapter(adapter);

        }
    }

    static class GridAdapter extends RecyclerView.Adapter {

        List<SpanGridPage.MessageItem> items;
        MutilGridBinder owner;
        /**
         * Copy of the sectionMode given at construction; bind uses it to choose the icon size.
         */
        private int style;

        GridAdapter(MutilGridBinder binder, int sectionModel) {
            owner = binder;
            style = sectionModel;
        }

        /**
         * Replaces the list by reference and redraws every entry; a null list shows no entries.
         */
        public void setItems(List<SpanGridPage.MessageItem> items) {
            this.items = items;
            super.notifyDataSetChanged();
        }

        public SpanGridPage.MessageItem getItem(int pos) {
            return items.get(pos);
        }

        @NonNull
        public GridItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_layout_mutil_grid_item, parent, false);
            return new GridItemHolder(itemView, owner);
        }

        public void bindItem(@NonNull GridItemHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((GridItemHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public class GridItemHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;
            TextView subtitle;
            TextView tipsNumber;
            SpanGridPage.MessageItem item;

            public GridItemHolder(View itemView,final MutilGridBinder binder) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
                subtitle = (TextView) itemView.findViewById(R.id.subtitle);
                tipsNumber = (TextView) itemView.findViewById(R.id.tab_item_tips_number);
                // The listener is set once per holder and reads item at tap time, so it follows
                // each rebind without being replaced.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        binder.handleAction(item.action);
                    }
                });
            }

            private void bind() {
                // Looks up the item at the holder's current adapter position and keeps it in item,
                // which the click listener reads when tapped.
                item = getItem(getAdapterPosition());
                title.setText(item.title);
                subtitle.setText(item.subtitle);

                // Visibility is set both ways so that a recycled entry does not keep the state of
                // an earlier subtitle.
                if (TextUtils.isEmpty(item.subtitle)){
                    subtitle.setVisibility(View.GONE);
                }else {
                    subtitle.setVisibility(View.VISIBLE);
                }

                // msgtype 1 shows a plain red dot, otherwise the message count
                if (item.msgtype == 1) {
                    // A dot needs only a msgcount of at least 1. The text is cleared and the badge
                    // is forced to a 10 dp square, so a holder that last showed a number now shows
                    // a bare dot.
                    if (item.msgcount >= 1) {
                        tipsNumber.setText("");
                        tipsNumber.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams lp = tipsNumber.getLayoutParams();
                        lp.width = Utils.dp(itemView.getContext(), 10);
                        lp.height = Utils.dp(itemView.getContext(), 10);
                        tipsNumber.setLayoutParams(lp);
                        tipsNumber.setBackgroundResource(R.drawable.shape_red_ball);
                    } else {
                        tipsNumber.setVisibility(View.GONE);
                    }
                } else {
                    // The size goes back to wrap content and the number background returns,
                    // undoing any earlier dot on this recycled holder. Counts above 99 read 99+,
                    // so 150 shows 99+ and 7 shows 7.
                    if (item.msgcount > 0) {
                        ViewGroup.LayoutParams lp = tipsNumber.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        tipsNumber.setLayoutParams(lp);
                        tipsNumber.setBackgroundResource(R.drawable.native_page_mine_msg_bg);
                        tipsNumber.setVisibility(View.VISIBLE);
                        tipsNumber.setText(item.msgcount > 99 ? "99+" : "" + item.msgcount);
                    } else {
                        tipsNumber.setVisibility(View.GONE);
                    }
                }
                // Icon size follows style: a 42 dp square for mode 0 and 24 dp for any other mode,
                // reapplied on every bind before the image loads.
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                if(style == 0){
                    params.width = Utils.dp(itemView.getContext(), 42);
                    params.height = Utils.dp(itemView.getContext(), 42);
                }else{
                    params.width = Utils.dp(itemView.getContext(), 24);
                    params.height = Utils.dp(itemView.getContext(), 24);
                }
                owner.loadImage(icon, item.img);
            }
        }
    }


}
