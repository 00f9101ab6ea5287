/*
 * Stand-in for com.tencent.TIMFriendshipManager of the Tencent IM SDK (v2/v3 API): profiles and friend
 * groups of the signed-in account, read from and changed in TIMServer.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    static List<TIMFriendGroup> groupsOf(TIMServer.Account account, List<String> names) {
        List<TIMFriendGroup> list = new ArrayList<>();
        synchronized (TIMServer.class) {
            for (String group : account.friendGroups) {
                if (names != null && !names.contains(group)) continue;
                List<TIMUserProfile> profiles = new ArrayList<>();
                for (String id : account.friends.keySet()) {
                    if (account.friends.get(id).groups.contains(group)) profiles.add(TIMServer.profile(id, account.id));
                }
                list.add(new TIMFriendGroup(group, profiles));
            }
            List<TIMUserProfile> rest = new ArrayList<>();
            for (String id : account.friends.keySet()) {
                if (account.friends.get(id).groups.isEmpty()) rest.add(TIMServer.profile(id, account.id));
            }
            if (names == null && !rest.isEmpty()) list.add(new TIMFriendGroup("", rest));
        }
        return list;
    }

    private TIMServer.Account me(TIMValueCallBack<?> v, TIMCallBack c) {
        String id = TIMManager.getInstance().getLoginUser();
        if (!TIMManager.isEmpty(id)) return TIMServer.account(id);
        if (v != null) TIMServer.post(() -> v.onError(6014, "not logged in"));
        if (c != null) TIMServer.post(() -> c.onError(6014, "not logged in"));
        return null;
    }

    private static <T> void succeed(final TIMValueCallBack<T> callBack, final T value) {
        TIMServer.post(() -> callBack.onSuccess(value));
    }

    private static void fail(final TIMValueCallBack<?> v, final TIMCallBack c, final String desc) {
        if (v != null) TIMServer.post(() -> v.onError(30001, desc));
        if (c != null) TIMServer.post(() -> c.onError(30001, desc));
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> callBack) {
        TIMServer.Account me = me(callBack, null);
        if (me == null) return;
        List<TIMUserProfile> list = new ArrayList<>();
        for (String id : me.friends.keySet()) list.add(TIMServer.profile(id, me.id));
        succeed(callBack, list);
    }

    /** Profiles of the known accounts among the ids. */
    public void getUsersProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        TIMServer.Account me = me(callBack, null);
        if (me == null) return;
        List<TIMUserProfile> list = new ArrayList<>();
        for (String id : ids) {
            if (TIMServer.accounts.containsKey(id)) list.add(TIMServer.profile(id, me.id));
        }
        succeed(callBack, list);
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        TIMServer.Account me = me(callBack, null);
        if (me != null) succeed(callBack, TIMServer.profile(me.id, me.id));
    }

    public void getFriendGroups(List<String> names, TIMValueCallBack<List<TIMFriendGroup>> callBack) {
        TIMServer.Account me = me(callBack, null);
        if (me != null) succeed(callBack, groupsOf(me, names));
    }

    /** Creates the groups and puts those of the ids who are friends into them. */
    public void createFriendGroup(List<String> names, List<String> ids, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        TIMServer.Account me = me(callBack, null);
        if (me == null) return;
        synchronized (TIMServer.class) {
            for (String name : names) {
                if (TIMManager.isEmpty(name) || me.friendGroups.contains(name)) {
                    fail(callBack, null, "friend group exists: " + name);
                    return;
                }
            }
            me.friendGroups.addAll(names);
            succeed(callBack, move(me, names, ids, true));
        }
    }

    public void renameFriendGroupName(String oldName, String newName, TIMCallBack callBack) {
        TIMServer.Account me = me(null, callBack);
        if (me == null) return;
        synchronized (TIMServer.class) {
            int i = me.friendGroups.indexOf(oldName);
            if (i < 0 || TIMManager.isEmpty(newName) || me.friendGroups.contains(newName)) {
                fail(null, callBack, "cannot rename " + oldName + " to " + newName);
                return;
            }
            me.friendGroups.set(i, newName);
            for (TIMServer.Friend f : me.friends.values()) {
                int j = f.groups.indexOf(oldName);
                if (j >= 0) f.groups.set(j, newName);
            }
        }
        TIMServer.post(callBack::onSuccess);
    }

    /** Deletes the groups; their friends stay friends. */
    public void deleteFriendGroup(List<String> names, TIMCallBack callBack) {
        TIMServer.Account me = me(null, callBack);
        if (me == null) return;
        synchronized (TIMServer.class) {
            if (!me.friendGroups.containsAll(names)) {
                fail(null, callBack, "no such friend group");
                return;
            }
            me.friendGroups.removeAll(names);
            for (TIMServer.Friend f : me.friends.values()) f.groups.removeAll(names);
        }
        TIMServer.post(callBack::onSuccess);
    }

    public void addFriendsToFriendGroup(String group, List<String> ids, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        changeGroup(group, ids, true, callBack);
    }

    public void delFriendsFromFriendGroup(String group, List<String> ids, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        changeGroup(group, ids, false, callBack);
    }

    private void changeGroup(String group, List<String> ids, boolean add, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        TIMServer.Account me = me(callBack, null);
        if (me == null) return;
        synchronized (TIMServer.class) {
            if (!me.friendGroups.contains(group)) {
                fail(callBack, null, "no such friend group: " + group);
                return;
            }
            succeed(callBack, move(me, java.util.Collections.singletonList(group), ids, add));
        }
    }

    public void setFriendRemark(String identifier, String remark, TIMCallBack callBack) {
        TIMServer.Account me = me(null, callBack);
        if (me == null) return;
        synchronized (TIMServer.class) {
            TIMServer.Friend f = me.friends.get(identifier);
            if (f == null) {
                fail(null, callBack, "not a friend: " + identifier);
                return;
            }
            f.remark = remark == null ? "" : remark;
        }
        TIMServer.post(callBack::onSuccess);
    }

    /** Ends the friendships; with TIM_FRIEND_DEL_BOTH the other side loses this account too. */
    public void delFriend(TIMDelFriendType type, List<TIMAddFriendRequest> users, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        TIMServer.Account me = me(callBack, null);
        if (me == null) return;
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (TIMServer.class) {
            for (TIMAddFriendRequest user : users) {
                boolean was = me.friends.remove(user.getIdentifier()) != null;
                if (was && type == TIMDelFriendType.TIM_FRIEND_DEL_BOTH) TIMServer.account(user.getIdentifier()).friends.remove(me.id);
                results.add(new TIMFriendResult(user.getIdentifier(),
                        was ? TIMFriendStatus.TIM_FRIEND_STATUS_SUCC : TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN));
            }
        }
        succeed(callBack, results);
    }

    private static List<TIMFriendResult> move(TIMServer.Account me, List<String> groups, List<String> ids, boolean add) {
        List<TIMFriendResult> results = new ArrayList<>();
        for (String id : ids) {
            TIMServer.Friend f = me.friends.get(id);
            if (f == null) {
                results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN));
                continue;
            }
            for (String g : groups) {
                if (add && !f.groups.contains(g)) f.groups.add(g);
                if (!add) f.groups.remove(g);
            }
            results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
        }
        return results;
    }
}
