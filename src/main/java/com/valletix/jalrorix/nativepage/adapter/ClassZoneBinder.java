package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.ClassGroupPage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The class circles of the "me" tab: one card for each class group, with the group's unread message count.
 */
public class ClassZoneBinder extends BaseNativeItem<ClassGroupPage, ClassZoneBinder.ZoneHolder> {
    private GroupAdapter adapter;

    public ClassZoneBinder(AbsFragment fragment) {
        super(fragment);
    }

    /**
     * Reads the unread counts again (they change when a group message arrives).
     */
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    protected ZoneHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        CRecyclerView list = new CRecyclerView(parent.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        list.setFocusableInTouchMode(false);
        adapter = new GroupAdapter(list);
        list.setAdapter(adapter);
        return new ZoneHolder(list, adapter);
    }

    @Override
    protected void onBindViewHolder(@NonNull ZoneHolder holder, @NonNull ClassGroupPage item) {
        adapter = holder.adapter;
        adapter.setItems(item.list);
    }

    static class ZoneHolder extends RecyclerView.ViewHolder {
        GroupAdapter adapter;

        ZoneHolder(CRecyclerView itemView, GroupAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }
    }

    class GroupAdapter extends BaseRecyclerAdapter {
        private final List<ClassGroupPage.ClassGroupItem> items = new ArrayList<>();

        GroupAdapter(CRecyclerView list) {
            super(list.getContext(), R.layout.native_page_item_class_group);
        }

        void setItems(List<ClassGroupPage.ClassGroupItem> list) {
            items.clear();
            if (list != null) items.addAll(list);
            setDataCount(items.size());
            notifyDataSetChanged();
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            ClassGroupPage.ClassGroupItem item = items.get(position);
            loadImage((ImageView) holder.findView(R.id.iv_icon), item.icon);
            ((TextView) holder.findView(R.id.tv_title)).setText(item.title);
            ((TextView) holder.findView(R.id.tv_sub_title)).setText(item.subtitle);
            ((TextView) holder.findView(R.id.tv_right_title)).setText(item.right_title);
            StringBuilder members = new StringBuilder();
            if (item.center_list != null) {
                for (ClassGroupPage.ClassGroupItem.ClassGroupMember member : item.center_list) {
                    if (members.length() > 0) members.append("  ");
                    members.append(member.title).append(' ').append(member.number);
                }
            }
            ((TextView) holder.findView(R.id.tv_text)).setText(members);
            TextView unread = holder.findView(R.id.tv_number);
            int count = TextUtils.isEmpty(item.group_id) ? 0
                    : PrefUtils.getGroupUnreadCount(holder.getItemView().getContext(), item.group_id,
                    AppUtils.getUserId(holder.getItemView().getContext()));
            unread.setVisibility(count > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            holder.getItemView().setOnClickListener(new ActionClickListener(item.action));
        }
    }
}
