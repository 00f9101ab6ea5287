package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.CoursePage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * My online courses on the "me" tab: one card for each course with its reminder, class group and unread count.
 * The reminder of a course whose end date has passed (on the server's clock) is not shown.
 */
public class OnlineSchoolBinder extends NestedListBinder<CoursePage, CoursePage.CourseStateItem> {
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

    static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) return 0;
        String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    protected ListAdapter<CoursePage.CourseStateItem> newAdapter(Context context) {
        return new CourseAdapter(context);
    }

    @Override
    protected List<CoursePage.CourseStateItem> itemsOf(CoursePage item) {
        return item.list;
    }

    class CourseAdapter extends ListAdapter<CoursePage.CourseStateItem> {
        CourseAdapter(Context context) {
            super(context, R.layout.native_pager_item_my_class_lesson);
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
            int count = groupUnreadCount(holder.getItemView().getContext(), item.group_id);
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
