/*
 * Lists friend groups and puts a check image on the row whose name matches the current group name.
 * The activity supplies the list and that name. Tapping a row shows progress and calls the
 * activity's changeFriendGroup with the current name and the tapped name. An empty group name is
 * shown under a fixed label and matches an empty current name, so an unnamed group can be the
 * checked one.
 */
package com.tencent.qcloud.timchat.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.model.FriendGroup;
import com.tencent.qcloud.timchat.ui.ChangeGroupsActivity;

import java.util.List;

public class ChangeGroupAdapter extends RecyclerView.Adapter<ChangeGroupAdapter.FriendGroupViewHolder> {

    private static final String TAG = "FriendGroupAdapter";
    private ChangeGroupsActivity activity;
    private List<FriendGroup> groups;
    /**
     * Name of the group to mark as checked; empty or null selects the unnamed group.
     */
    private String checkedGroupName;

    public ChangeGroupAdapter(ChangeGroupsActivity activity, List<FriendGroup> groups, String checkedGroupName){
        this.checkedGroupName = checkedGroupName;
        this.groups = groups;
        this.activity = activity;
    }

    @Override
    public FriendGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_change_group, parent, false);
        return new FriendGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendGroupViewHolder holder, int position) {
        FriendGroup group = groups.get(position);
        // Empty or null names fall back to a fixed label, consistent with how isChecked treats
        // them.
        String name = !TextUtils.isEmpty(group.name) ? group.name : "我的好友";
        holder.groupName.setText(name);
        if (isChecked(position)){
            holder.checkedImg.setVisibility(View.VISIBLE);
        } else {
            holder.checkedImg.setVisibility(View.GONE);
        }
    }

    /**
     * True when both names are non-empty and equal, or when both are empty or null. Example: row
     * name null with checkedGroupName "" gives true; row "A" with "" gives false.
     */
    public boolean isChecked(int position) {
        String groupName = groups.get(position).name;
        if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(checkedGroupName) && groupName.equals(checkedGroupName)){
            return true;
        }
        if (TextUtils.isEmpty(groupName) && TextUtils.isEmpty(checkedGroupName)){
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class FriendGroupViewHolder extends RecyclerView.ViewHolder{
        ImageView checkedImg;
        LinearLayout groupLayout;
        TextView groupName;

        public FriendGroupViewHolder(View itemView) {
            super(itemView);
            checkedImg = itemView.findViewById(R.id.checkedImg);
            groupLayout = itemView.findViewById(R.id.groupLayout);
            groupName = itemView.findViewById(R.id.groupName);
            groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A holder that is detached or waiting for layout has no row to read, so the
                    // click is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String groupName = groups.get(position).name;
                    activity.showProgress("正在移动好友分组...");
                    // The current group goes first and the tapped group second; tapping the
                    // checked row still calls the move with two equal names.
                    activity.changeFriendGroup(checkedGroupName,groupName);
                }
            });
        }
    }
}
