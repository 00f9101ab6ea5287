package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.CoursePage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * My online courses on the "me" tab: one card for each course with its reminder, class group and unread count.
 * The reminder of a course whose end date has passed (on the server's clock) is not shown.
 */
public class OnlineSchoolBinder extends BaseNativeItem<CoursePage, OnlineSchoolBinder.CourseHolder> {
    private CourseAdapter adapter;
    /** Server time minus device time, in milliseconds. */
    private long offset;

    public OnlineSchoolBinder(AbsFragment fragment) {
        super(fragment);
    }

    /**
     * Takes the server's clock from the page's server_date.
     */
    public void updateOffset(CoursePage page) {
        if (page.list == null) return;
        for (CoursePage.CourseStateItem item : page.list) {
            long serverTime = parseDate(item.server_date);
            if (serverTime > 0) {
                offset = serverTime - System.currentTimeMillis();
                return;
            }
        }
    }

    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) return 0;
        String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    @NonNull
    @Override
    protected CourseHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        CRecyclerView list = new CRecyclerView(parent.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        list.setFocusableInTouchMode(false);
        adapter = new CourseAdapter(list);
        list.setAdapter(adapter);
        return new CourseHolder(list, adapter);
    }

    @Override
    protected void onBindViewHolder(@NonNull CourseHolder holder, @NonNull CoursePage item) {
        adapter = holder.adapter;
        adapter.setItems(item.list);
    }

    static class CourseHolder extends RecyclerView.ViewHolder {
        CourseAdapter adapter;

        CourseHolder(CRecyclerView itemView, CourseAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }
    }

    class CourseAdapter extends BaseRecyclerAdapter {
        private final List<CoursePage.CourseStateItem> items = new ArrayList<>();

        CourseAdapter(CRecyclerView list) {
            super(list.getContext(), R.layout.native_pager_item_my_class_lesson);
        }

        void setItems(List<CoursePage.CourseStateItem> list) {
            items.clear();
            if (list != null) items.addAll(list);
            setDataCount(items.size());
            notifyDataSetChanged();
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            CoursePage.CourseStateItem item = items.get(position);
            loadImage((ImageView) holder.findView(R.id.iv_icon), item.icon);
            showText(holder.findView(R.id.tv_title), item.title);
            showText(holder.findView(R.id.tv_sub_title), item.subtitle);
            showText(holder.findView(R.id.tv_course), item.course);
            long end = parseDate(item.end_date);
            boolean ended = end > 0 && System.currentTimeMillis() + offset > end;
            showText(holder.findView(R.id.tv_reminder), ended ? null : item.remind);
            showText(holder.findView(R.id.tv_right_title), item.right_title);
            ImageView member = holder.findView(R.id.iv_member);
            member.setVisibility(TextUtils.isEmpty(item.membericon) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(item.membericon)) loadImage(member, item.membericon);
            ImageView rightIcon = holder.findView(R.id.iv_right_icon);
            rightIcon.setVisibility(TextUtils.isEmpty(item.right_icon) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(item.right_icon)) loadImage(rightIcon, item.right_icon);
            int count = TextUtils.isEmpty(item.group_id) ? 0
                    : PrefUtils.getGroupUnreadCount(holder.getItemView().getContext(), item.group_id,
                    AppUtils.getUserId(holder.getItemView().getContext()));
            showText(holder.findView(R.id.tv_number), count > 0 ? String.valueOf(count) : null);
            holder.findView(R.id.line).setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
            holder.getItemView().setOnClickListener(new ActionClickListener(item.action));
            holder.findView(R.id.ll_right).setOnClickListener(new ActionClickListener(item.right_action));
        }

        private void showText(View view, String text) {
            TextView tv = (TextView) view;
            tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            tv.setText(text);
        }
    }
}
