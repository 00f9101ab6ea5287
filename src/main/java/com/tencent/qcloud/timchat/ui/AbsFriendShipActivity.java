/*
 * Base activity for screens that manage friend groups: it shows dialogs to rename or create a
 * group, checks the name locally, then calls TIMFriendshipManager asynchronously. Before each
 * rename or create request a progress message is shown, and the result callbacks go to the success
 * or failure hooks, which toast and hide progress unless the activity is finishing. After a
 * successful rename, create or delete, refreshGroups asks the SDK for the group list and, once
 * that succeeds, calls the abstract refreshData so the subclass can reload. Deleting a group first
 * removes the given friends from it and only then deletes the group.
 */
package com.tencent.qcloud.timchat.ui;

import android.text.TextUtils;
import android.util.Log;

import com.jalrorix.util.NetworkUtils;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendGroup;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.model.FriendGroup;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友列表菜单页封装
 */
public abstract class AbsFriendShipActivity extends BaseImActivity {

    private static final String TAG = "AbsFriendShipActivity";

    /**
     * 修改分组名称
     */
    public void showChangeGroupDialog(final String groupName) {
        // "我的好友" is the default group; a null or empty name counts as default too, so no dialog is
        // shown for any of these.
        if (TextUtils.isEmpty(groupName) || "我的好友".equals(groupName)) {
            toast("默认分组无法修改！");
            return;
        }

        DialogUtil.showInputDialog(this,
                "修改分组名称",
                "请输入分组名称",
                groupName,
                "取消",
                null,
                "确定",
                new DialogUtil.InputCallback() {
                    @Override
                    public boolean onTextAccept(CharSequence text) {
                        if (TextUtils.isEmpty(text)) {
                            toast("未输入分组名称");
                        } else if(text.toString().equals(groupName)){
                            toast("分组未改变");
                        } else if (TextUtils.isEmpty(text.toString().trim())) {
                            toast("分组名不能为空");
                        } else if (text.length() > 10) {
                            toast("分组名最长10个字符");
                        } else {

                            // The new name clashes if it equals the default name or any group
                            // cached in ImPresenter; the comparison is exact, so case and spaces
                            // matter.
                            boolean contains = "我的好友".equals(text.toString());
                            List<FriendGroup> friendGroups = ImPresenter.getInstance().getFriendGroups();
                            for (FriendGroup group : friendGroups) {
                                if (text.toString().equals(group.name)) {
                                    contains = true;
                                }
                            }
                            if (contains) {
                                toast("分组已存在");
                                return false;
                            }

                            // With no network the SDK is not called and no progress is shown.
                            if (!NetworkUtils.isNetworkConnected(AbsFriendShipActivity.this)) {
                                toast("修改分组名称失败");
                                return false;
                            }

                            // Progress is shown before the async call; renameFail and
                            // renameSuccess hide it again.
                            showProgress("修改分组名称...");

                            // The group is renamed by its old name, and the untrimmed text is sent
                            // as the new one.
                            TIMFriendshipManager.getInstance().renameFriendGroupName(groupName, text.toString(), new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    renameFail();
                                }

                                @Override
                                public void onSuccess() {
                                    renameSuccess();
                                    refreshGroups();
                                }
                            });

                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * userName is used as the dialog title and nothing is prefilled; the checks match the rename
     * dialog except that there is no unchanged-name check.
     */
    public void showCreateGroupDialog(String userName) {
        DialogUtil.showInputDialog(this,
                userName,
                "请输入新分组名称",
                null,
                "取消",
                null,
                "确定",
                new DialogUtil.InputCallback() {
                    @Override
                    public boolean onTextAccept(CharSequence text) {
                        if (TextUtils.isEmpty(text)) {
                            toast("未输入分组名称");
                        } else if (TextUtils.isEmpty(text.toString().trim())) {
                            toast("分组名不能为空");
                        } else if (text.length() > 10) {
                            toast("分组名最长10个字符");
                        } else {
                            boolean contains = "我的好友".equals(text.toString());
                            List<FriendGroup> friendGroups = ImPresenter.getInstance().getFriendGroups();
                            for (FriendGroup group : friendGroups) {
                                if (text.toString().equals(group.name)) {
                                    contains = true;
                                }
                            }
                            if (contains) {
                                toast("分组已存在");
                                return false;
                            }

                            if (!NetworkUtils.isNetworkConnected(AbsFriendShipActivity.this)) {
                                toast("创建分组失败");
                                return false;
                            }
                            showProgress("创建新分组...");

                            // Creates one group with an empty friend list; the new name is passed
                            // on to createSuccess so subclasses can act on it.
                            TIMFriendshipManager.getInstance().createFriendGroup(Collections.singletonList(text.toString()), new ArrayList<>(), new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int i, String s) {
                                    createFail();
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> results) {
                                    createSuccess(text.toString());
                                    refreshGroups();
                                }
                            });

                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * The returned groups are ignored: success only triggers refreshData, and an error is only
     * logged, so the subclass is not reloaded.
     */
    private void refreshGroups() {
        TIMFriendshipManager.getInstance().getFriendGroups(null,
                new TIMValueCallBack<List<TIMFriendGroup>>() {
                    @Override
                    public void onError(int i, String s) {
                        Log.i(TAG, "onError: " + i + s);
                    }

                    @Override
                    public void onSuccess(List<TIMFriendGroup> timFriendGroups) {
                        Log.i(TAG, "onSuccess: ");
                        refreshData();
                    }
                });
    }

    /**
     * Two steps: the ids are removed from the group, and only on success is the group itself
     * deleted; a failure at either step ends in deleteFail.
     */
    public void deleteUserFromGroup(final String group, List<String> ids) {
        TIMFriendshipManager.getInstance().delFriendsFromFriendGroup(group, ids, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                deleteFail();
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                delteGroup(group);
            }
        });
    }

    /**
     * Deletes one group, wrapped in a single-element list; a success also triggers refreshGroups.
     */
    public void delteGroup(String groups) {
        TIMFriendshipManager.getInstance().deleteFriendGroup(Collections.singletonList(groups), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                deleteFail();
            }

            @Override
            public void onSuccess() {
                deleteSuccess();
                refreshGroups();
            }
        });
    }

    /**
     * SDK callbacks may arrive after the activity starts finishing; the guard then skips both the
     * toast and hideProgress.
     */
    public void renameFail() {
        if (isFinishing()){
            return;
        }
        toast("修改分组名称失败");
        hideProgress();
    }

    public void renameSuccess() {
        if (isFinishing()){
            return;
        }
        toast("修改分组名称成功");
        hideProgress();
    }

    public void deleteFail() {
        if (isFinishing()){
            return;
        }
        toast("删除分组失败");
        hideProgress();
    }

    public void deleteSuccess() {
        if (isFinishing()){
            return;
        }
        toast("删除分组成功");
        hideProgress();
    }

    public void createFail() {
        if (isFinishing()){
            return;
        }
        toast("创建分组失败");
        hideProgress();
    }

    /**
     * The group argument is not used here; subclasses override this to continue with the new
     * group.
     */
    public void createSuccess(String group) {
        if (isFinishing()){
            return;
        }
        toast("创建分组成功");
        hideProgress();

    }

    /**
     * 刷新数据
     */
    protected abstract void refreshData();
}
