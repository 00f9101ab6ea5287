/*
 * Shows entries with title, subtitle, course and reminder texts inside one outer list row. Each
 * row is a CRecyclerView built in code with its own LessonItemAdapter. bindHolder passes the
 * page's list to that adapter, and bindItem fills each entry's texts, icons and two click targets,
 * hiding any view whose value is empty. On tablets the entries sit in two columns, which also
 * changes which entries drop their divider.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.CourseRemindPage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;
import com.jalrorix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MyClassLessonAdapter extends BaseNativeItem {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object data) {
        // Both casts assume a LessonHolder and a CourseRemindPage; any other type throws
        // ClassCastException.
        bindHolder((LessonHolder) holder, (CourseRemindPage) data);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public MyClassLessonAdapter(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    protected LessonHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The CRecyclerView is the row's whole item view: full width and as tall as its content.
        CRecyclerView list = new CRecyclerView(parent.getContext());
        list.setFocusableInTouchMode(false);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setupList(list);
        return new LessonHolder(list);
    }

    /**
     * Gets the adapter back from the RecyclerView and relies on setupList having attached a
     * LessonItemAdapter to it.
     */
    protected void bindHolder(@NonNull LessonHolder holder, @NonNull CourseRemindPage shortcut) {
        ((LessonItemAdapter) holder.recyclerView.getAdapter()).setItems(shortcut.list);
    }

    static class LessonHolder extends RecyclerView.ViewHolder {
        CRecyclerView recyclerView;

        LessonHolder(@NonNull CRecyclerView itemView) {
            super(itemView);
            this.recyclerView = itemView;
            recyclerView.setFocusableInTouchMode(false);
        }

    }

    /**
     * Each list gets an adapter of its own; bindHolder feeds the adapter of the holder it binds.
     */
    private void setupList(CRecyclerView list) {
        LessonItemAdapter adapter = new LessonItemAdapter(list.getContext(), R.layout
                .native_pager_item_my_class_lesson);
        // Only tablets get an explicit two-column grid here.
        if (AppUtils.isTablet(list.getContext())) {
            list.setLayoutManager(new GridLayoutManager(list.getContext(), 2));
        }
        list.setAdapter(adapter);
    }

    class LessonItemAdapter extends BaseRecyclerAdapter {
        private List<CourseRemindPage.CourseRemindItem> items;

        public LessonItemAdapter(Context context, @LayoutRes int layoutId) {
            super(context, layoutId);
        }

        /**
         * Copies into a list the adapter owns, and null clears it; the copied size is passed to
         * setDataCount.
         */
        public void setItems(List<CourseRemindPage.CourseRemindItem> pages) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            if (pages != null) {
                items.addAll(pages);
            }
            setDataCount(items.size());
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            final CourseRemindPage.CourseRemindItem item = items.get(position);
            View clInfo = holder.findView(R.id.cl_info);
            // The info block's right edge is tied to guideline3 when there is no right icon and to
            // guideline2 when there is one, which leaves room for the icon. requestLayout is
            // needed because the params are changed in place.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) clInfo.getLayoutParams();
            ImageView ivRightIcon = (ImageView) holder.findView(R.id.iv_right_icon);
            if (TextUtils.isEmpty(item.right_icon)) {
                ivRightIcon.setVisibility(View.GONE);
                params.rightToLeft = R.id.v_guideline3;
            } else {
                ivRightIcon.setVisibility(View.VISIBLE);
                loadImage(ivRightIcon, item.right_icon);
                params.rightToLeft = R.id.v_guideline2;
            }
            clInfo.requestLayout();
            showText(holder.findView(R.id.tv_title), item.title);
            showText(holder.findView(R.id.tv_sub_title), item.subtitle);
            showText(holder.findView(R.id.tv_course), item.course);
            showText(holder.findView(R.id.tv_reminder), item.remind);
            // There are two click targets: the whole row runs action, and the ll_right area runs
            // right_action.
            holder.getItemView().setOnClickListener(MyClassLessonAdapter.this.new ActionClickListener(item.action));
            holder.findView(R.id.ll_right).setOnClickListener(MyClassLessonAdapter.this.new ActionClickListener(item.right_action));
            loadImage((ImageView) holder.findView(R.id.iv_icon), item.icon);
            // The member and right-title icons show only when their string is non-empty and are
            // set to GONE otherwise, so recycled rows do not keep stale icons.
            if (!TextUtils.isEmpty(item.membericon)) {
                ((ImageView) holder.findView(R.id.iv_member)).setVisibility(View.VISIBLE);
                loadImage((ImageView) holder.findView(R.id.iv_member), item.membericon);
            } else {
                ((ImageView) holder.findView(R.id.iv_member)).setVisibility(View.GONE);
            }
            ImageView ivRightTitleIcon = (ImageView) holder.findView(R.id.iv_right_title_icon);
            if (!TextUtils.isEmpty(item.right_title_icon)) {
                ivRightTitleIcon.setVisibility(View.VISIBLE);
                loadImage(ivRightTitleIcon, item.right_title_icon);
            } else {
                ivRightTitleIcon.setVisibility(View.GONE);
            }
            showText(holder.findView(R.id.tv_right_title), item.right_title);

            // hide the divider on the last row (two columns on tablets)
            if (AppUtils.isTablet(holder.getItemView().getContext())) {
                // Divider rules for two columns: an even count above 2 hides the last two, so 6
                // items hide positions 4 and 5. An odd count above 1 hides only the last, so 5
                // items hide position 4, which sits alone on its row. Counts of 0, 1 or 2 hide
                // every divider.
                if (items.size() % 2 == 0 && items.size() > 2) {
                    if (position == items.size() - 2 || position == items.size() - 1) {
                        holder.findView(R.id.line).setVisibility(View.GONE);
                    } else {
                        holder.findView(R.id.line).setVisibility(View.VISIBLE);
                    }
                } else if (items.size() % 2 == 1 && items.size() > 1) {
                    if (position == items.size() - 1) {
                        holder.findView(R.id.line).setVisibility(View.GONE);
                    } else {
                        holder.findView(R.id.line).setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.findView(R.id.line).setVisibility(View.GONE);
                }
            } else {
                // In a single column only the last entry drops its divider, for example position 3
                // of 4.
                if (position == items.size() - 1) {
                    holder.findView(R.id.line).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.line).setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * Null or empty text hides the view; VISIBLE is set back explicitly because rows are recycled.
     */
    private void showText(View view, String text) {
        TextView tv = (TextView) view;
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }

    }

}
