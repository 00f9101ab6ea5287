/*
 * Lists friend groups for FriendGroupManagerActivity and sends row actions back to it.
 * onBindViewHolder shows each group's name, or a fixed label when the name is empty, which is how
 * the default group is represented. Tapping a name asks the activity for its change-group dialog
 * for that group. Tapping the delete icon refuses the default group; otherwise it confirms, then
 * calls the activity either to remove the members or to delete the empty group.
 */
package com.tencent.qcloud.timchat.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.model.FriendGroup;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.ui.FriendGroupManagerActivity;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupAdapter extends RecyclerView.Adapter<FriendGroupAdapter.FriendGroupViewHolder> {
    private static final String TAG = "FriendGroupAdapter";

    private List<FriendGroup> groups;
    /**
     * Every row action goes through this activity, which owns the dialogs, progress display and
     * group requests.
     */
    private FriendGroupManagerActivity activity;

    public FriendGroupAdapter(FriendGroupManagerActivity activity,List<FriendGroup> groups) {
        this.groups = groups;
        this.activity=activity;
    }

    @Override
    public FriendGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_friendgroup_manager, parent, false);
        return new FriendGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendGroupViewHolder holder, int position) {
        FriendGroup group=groups.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either shows the fixed label.
        String name=TextUtils.isEmpty(group.name)?"我的好友":group.name;
        holder.groupNameText.setText(name);

    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class FriendGroupViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteImg;
        TextView groupNameText;

        public FriendGroupViewHolder(View itemView) {
            super(itemView);
            deleteImg=(ImageView)itemView.findViewById(R.id.deleteImg);
            groupNameText=(TextView)itemView.findViewById(R.id.groupNameText);
            groupNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position=getAdapterPosition();
                    // Skips taps during a pending layout or after removal, where the position is
                    // -1 and groups.get would throw.
                    if(position==RecyclerView.NO_POSITION) return;
                    FriendGroup group=groups.get(position);
                    // Passes the raw name, so the default group reaches the activity as its empty
                    // or null name.
                    activity.showChangeGroupDialog(group.name);
                }
            });
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position=getAdapterPosition();
                    if(position==RecyclerView.NO_POSITION) return;
                    final FriendGroup group=groups.get(position);
                    // The ids are gathered before the dialog opens and captured by its confirm
                    // callback. The callback therefore acts on the members present at the delete
                    // tap.
                    List<String> users=new ArrayList<>();
                    if(TextUtils.isEmpty(group.name)){
                        activity.toast("默认分组无法删除");
                    }else{
                        for (FriendProfile profile:group.friendProfileList){
                            // Each member goes in by its identify value, the id the activity's
                            // group calls receive.
                            users.add(profile.getIdentify());
                        }
                        activity.showDialog("提示", "删除分组后,组内联系人将移至默认分组", "确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Progress is shown before either request starts, so it covers
                                // both paths.
                                activity.showProgress("删除分组...");
                                // A group with members goes through deleteUserFromGroup with their
                                // ids. Only a group with no members goes straight to delteGroup.
                                if(users.size()>0){
                                    activity.deleteUserFromGroup(group.name,users);
                                }else{
                                    activity.delteGroup(group.name);
                                }
                            }
                        },"取消" , null);

                    }
                }
            });
        }
    }

}
