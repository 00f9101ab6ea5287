/*
 * Supplies the hooks NestedListBinder needs for class groups. itemsOf returns the page's list, and
 * GroupAdapter binds each card: icon, titles, a member summary, an unread badge and a click
 * handler for the group's action. The base class creates the list and calls these hooks.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.ClassGroupPage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * The class circles of the "me" tab: one card for each class group, with the group's unread message count.
 */
public class ClassZoneBinder extends NestedListBinder<ClassGroupPage, ClassGroupPage.ClassGroupItem> {

    public ClassZoneBinder(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    protected ListAdapter<ClassGroupPage.ClassGroupItem> newAdapter(Context context) {
        return new GroupAdapter(context);
    }

    @Override
    protected List<ClassGroupPage.ClassGroupItem> itemsOf(ClassGroupPage item) {
        // May return null; ListAdapter.setItems turns null into an empty list.
        return item.list;
    }

    class GroupAdapter extends ListAdapter<ClassGroupPage.ClassGroupItem> {
        GroupAdapter(Context context) {
            super(context, R.layout.native_page_item_class_group);
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            ClassGroupPage.ClassGroupItem item = items.get(position);
            loadImage((ImageView) holder.findView(R.id.iv_icon), item.icon);
            ((TextView) holder.findView(R.id.tv_title)).setText(item.title);
            ((TextView) holder.findView(R.id.tv_sub_title)).setText(item.subtitle);
            ((TextView) holder.findView(R.id.tv_right_title)).setText(item.right_title);
            // Builds a line such as "Teachers 3  Students 40": each member's title and number,
            // with entries separated by two spaces. A null center_list leaves the text empty.
            StringBuilder members = new StringBuilder();
            if (item.center_list != null) {
                for (ClassGroupPage.ClassGroupItem.ClassGroupMember member : item.center_list) {
                    if (members.length() > 0) members.append("  ");
                    members.append(member.title).append(' ').append(member.number);
                }
            }
            ((TextView) holder.findView(R.id.tv_text)).setText(members);
            TextView unread = holder.findView(R.id.tv_number);
            // The count is read again on every bind, so the badge only updates when the card is
            // rebound, which NestedListBinder.refresh triggers.
            int count = groupUnreadCount(holder.getItemView().getContext(), item.group_id);
            // Zero hides the badge, and counts above 99 are capped: 120 shows as 99+, while 42
            // shows as 42.
            unread.setVisibility(count > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            // A new listener on every bind replaces the previous item's, so a recycled card fires
            // only the current action.
            holder.getItemView().setOnClickListener(new ActionClickListener(item.action));
        }
    }
}
