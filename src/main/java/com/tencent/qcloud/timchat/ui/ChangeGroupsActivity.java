/*
 * Moves one friend, whose id arrives in the FRIEND_ID extra, from its current group to another.
 * The current group is read from ImPresenter's cached profile when the screen is created, and the
 * cached groups are listed through ChangeGroupAdapter. A move removes the friend from the source
 * group first, then adds it to the destination; on success it posts a ChangeGroupEvent, refreshes
 * the presenter and finishes. Creating a new group through the inherited dialog goes straight on
 * to a move into that group.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.ChangeGroupAdapter;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.timevent.ChangeGroupEvent;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改分组界面
 *
 */

public class ChangeGroupsActivity extends AbsFriendShipActivity {
    public static final String FRIEND_ID = "friend_id";
    private static final String TAG = "FriendGroupManagerActiv";

    @BindView(R.id.groupRecyclerView)
    RecyclerView groupRecyclerView;
    private ChangeGroupAdapter adapter;
    private String friendId;
    private String srcGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tim_activity_change_groups);
        ButterKnife.bind(this);
        friendId = getIntent().getStringExtra(FRIEND_ID);
        // ImPresenter must hold a profile for friendId, because the result is used below without a
        // null check.
        FriendProfile friendProfile = ImPresenter.getInstance().getFriendProfile(friendId);

        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // srcGroupName is fixed here, and every later move, including the one after creating a
        // group, starts from this value.
        srcGroupName = friendProfile.getRealGroupName();

        adapter = new ChangeGroupAdapter(this, ImPresenter.getInstance().getFriendGroups(), srcGroupName);
        groupRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setTitle("移动分组");
    }

    /**
     * Only addGroupLayout is handled here; clicks on the list itself do nothing in this method.
     */
    @OnClick({R.id.addGroupLayout, R.id.groupRecyclerView})
    public void onClick(View view) {
        if (view.getId() == R.id.addGroupLayout) {
            showCreateGroupDialog("添加到新建分组");
        }
    }

    /**
     * Called through refreshGroups after a group is created or renamed; the presenter reloads,
     * then the adapter redraws.
     */
    @Override
    protected void refreshData() {
        ImPresenter.getInstance().refreshData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Cases: both names equal and non-empty means nothing to do; a source means remove and then
     * add if there is a destination; no source means add only; neither means just hide progress.
     * Example: "同事" to "家人" removes from 同事, adds to 家人, then calls changeSuccess("家人").
     */
    public void changeFriendGroup(@Nullable final String srcGroup, @Nullable final String dest) {

        // Callers may already show progress, so each early exit still hides it.
        if(!TextUtils.isEmpty(srcGroup) && !TextUtils.isEmpty(dest) && srcGroup.equals(dest)){
            hideProgress();
            return;
        }

        // The remove step runs first; if the later add fails, the friend is already out of the
        // source group and changeFail reports the whole move as failed.
        if (!TextUtils.isEmpty(srcGroup)) {
            TIMFriendshipManager.getInstance().delFriendsFromFriendGroup(srcGroup, Collections.singletonList(friendId), new TIMValueCallBack<List<TIMFriendResult>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "changeFriendGroup.del src,code" + i + " msg " + s);
                    changeFail();
                }

                @Override
                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                    if (!TextUtils.isEmpty(dest)) {
                        TIMFriendshipManager.getInstance().addFriendsToFriendGroup(dest, Collections.singletonList(friendId), new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG, "changeFriendGroup.add dest,code" + i + " msg " + s);
                                changeFail();
                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                changeSuccess(dest);
                            }
                        });
                    }else {
                        // With a source but no destination, the friend only leaves its group and
                        // success is reported with an empty or null group name.
                        changeSuccess(dest);
                    }
                }
            });
        } else if(!TextUtils.isEmpty(dest)) {

            TIMFriendshipManager.getInstance().addFriendsToFriendGroup(dest, Collections.singletonList(friendId), new TIMValueCallBack<List<TIMFriendResult>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "changeFriendGroup.add dest,code" + i + " msg " + s);
                    changeFail();
                }

                @Override
                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                    changeSuccess(dest);
                }
            });
        }else {
            hideProgress();
        }
    }

    public void changeFail() {
        if(isFinishing()){
            return;
        }
        toast("修改分组失败");
        hideProgress();
    }

    /**
     * Guarded like the parent hooks: once the activity is finishing, no event is posted and the
     * presenter is not refreshed.
     */
    public void changeSuccess(String groupName) {
        if(isFinishing()){
            return;
        }
        toast("修改分组成功");
        // Other screens receive the friend id and its new group through EventBus before this
        // screen closes.
        EventBus.getDefault().post(new ChangeGroupEvent(friendId, groupName));
        ImPresenter.getInstance().refreshData();
        hideProgress();
        finish();
    }

    /**
     * Instead of only hiding progress, this keeps the dialog's progress visible with new text and
     * moves the friend into the group just created; changeFriendGroup's outcome hides it later.
     */
    @Override
    public void createSuccess(final String group) {
        if(isFinishing()){
            return;
        }
        toast("创建分组成功");
        updateProgress("正在移动好友分组...");

        changeFriendGroup(srcGroupName, group);
    }
}
