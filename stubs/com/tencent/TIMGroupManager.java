/*
 * Stand-in for com.tencent.TIMGroupManager of the Tencent IM SDK (v2/v3 API): the groups of the signed-in account and their members, from TIMServer.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in account's groups or one group's members from TIMServer state, copying under
 * its lock and answering through main-thread callbacks.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void getGroupList(final TIMValueCallBack<List<TIMGroupBaseInfo>> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (TIMManager.isEmpty(me)) {
            TIMServer.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        final List<TIMGroupBaseInfo> list = new ArrayList<>();
        synchronized (TIMServer.class) {
            for (TIMServer.Group g : TIMServer.groups.values()) {
                if (g.members.containsKey(me)) list.add(new TIMGroupBaseInfo(g.id, g.name));
            }
        }
        TIMServer.post(() -> callBack.onSuccess(list));
    }

    /** The members of a group the signed-in account belongs to. */
    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        final TIMServer.Group g = TIMServer.groups.get(groupId);
        if (g == null) {
            TIMServer.post(() -> callBack.onError(10010, "group does not exist"));
            return;
        }
        // When signed out, me is empty, so this reports 10007.
        if (!g.members.containsKey(me)) {
            TIMServer.post(() -> callBack.onError(10007, "not a group member"));
            return;
        }
        final List<TIMGroupMemberInfo> list = new ArrayList<>();
        synchronized (TIMServer.class) {
            for (String id : g.members.keySet()) list.add(new TIMGroupMemberInfo(id, g.members.get(id)));
        }
        TIMServer.post(() -> callBack.onSuccess(list));
    }
}
