/*
 * Stand-in for com.tencent.TIMFriendshipProxy of the Tencent IM SDK (v2/v3 API): the local copy of the signed-in account's friends, answered from TIMServer.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipProxy {
    private static final TIMFriendshipProxy instance = new TIMFriendshipProxy();

    public static TIMFriendshipProxy getInstance() {
        return instance;
    }

    /** Profiles of those of the ids who are friends. */
    public List<TIMUserProfile> getFriendsById(List<String> ids) {
        String me = TIMManager.getInstance().getLoginUser();
        List<TIMUserProfile> list = new ArrayList<>();
        if (TIMManager.isEmpty(me)) return list;
        TIMServer.Account account = TIMServer.account(me);
        for (String id : ids) {
            if (account.friends.containsKey(id)) list.add(TIMServer.profile(id, me));
        }
        return list;
    }

    /**
     * The named friend groups (all when names is null) with their friends; friends in no group are listed
     * last under a group with an empty name.
     */
    public List<TIMFriendGroup> getFriendsByGroups(List<String> names) {
        String me = TIMManager.getInstance().getLoginUser();
        if (TIMManager.isEmpty(me)) return null;
        return TIMFriendshipManager.groupsOf(TIMServer.account(me), names);
    }
}
