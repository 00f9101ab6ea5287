package com.tencent.qcloud.timchat.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Keeps the IM unread counts of the current user in the preferences and tells the pages: the total as
 * "push_csmsg" (with the customer-service count beside it), one group's as "broadcast_grp_unread".
 */
public class PushImUnreadUtil {

    public static void pushImUnread() {
        Context context = IMHelper.getInstance().getApplication();
        String userId = AppUtils.getUserId(context);
        int imUnread = ImPresenter.getInstance().getTotalUnreadNum();
        PrefUtils.saveImUnreadCount(context, userId, imUnread);
        HashMap<String, Object> map = new HashMap<>();
        map.put("command", "push_csmsg");
        map.put("unread", PrefUtils.getKefuMsgCount(context, userId));
        map.put("im_unread", imUnread);
        EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(map), "push_csmsg"));
    }

    public static void pushGroupUnread(String groupId) {
        Context context = IMHelper.getInstance().getApplication();
        String userId = AppUtils.getUserId(context);
        int unread = ImPresenter.getInstance().getGroupUnreadNum(groupId);
        PrefUtils.saveGroupUnreadCount(context, groupId, userId, unread);
        HashMap<String, Object> map = new HashMap<>();
        map.put("command", "broadcast_grp_unread");
        map.put("group_id", groupId);
        map.put("unread", unread);
        EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(map), "broadcast_grp_unread"));
    }
}
