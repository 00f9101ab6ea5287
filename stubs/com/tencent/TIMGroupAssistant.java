/*
 * Stand-in for com.tencent.TIMGroupAssistant of the Tencent IM SDK (v2/v3 API): the local copy of the signed-in account's groups, answered from TIMServer.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupAssistant {
    private static final TIMGroupAssistant instance = new TIMGroupAssistant();

    public static TIMGroupAssistant getInstance() {
        return instance;
    }

    /** The account's groups with the given ids (all when ids is null). */
    public List<TIMGroupCacheInfo> getGroups(List<String> ids) {
        String me = TIMManager.getInstance().getLoginUser();
        List<TIMGroupCacheInfo> list = new ArrayList<>();
        if (TIMManager.isEmpty(me)) return list;
        synchronized (TIMServer.class) {
            for (TIMServer.Group g : TIMServer.groups.values()) {
                if (!g.members.containsKey(me) || (ids != null && !ids.contains(g.id))) continue;
                TIMGroupMemberRoleType role = g.roles.get(me);
                list.add(new TIMGroupCacheInfo(new TIMGroupDetailInfo(g.id, g.name, g.faceUrl, g.custom),
                        new TIMGroupBasicSelfInfo(role == null ? TIMGroupMemberRoleType.Normal : role,
                                TIMGroupReceiveMessageOpt.ReceiveAndNotify)));
            }
        }
        return list;
    }
}
