package com.tencent.qcloud.timchat.presentation.viewfeatures;

import com.tencent.TIMGroupPendencyItem;

import java.util.List;

/**
 * 群管理消息列表
 */
public interface GroupManageMessageView {
    /**
     * 获取群管理消息列表
     *
     * @param result
     */
    void onGetGroupManageMessage(List<TIMGroupPendencyItem> result);

    /**
     * 获取最后一条群管理消息
     *
     * @param message
     * @param number  申请列表数量
     */
    void onGetGroupManageLastMessage(TIMGroupPendencyItem message, long number);
}
