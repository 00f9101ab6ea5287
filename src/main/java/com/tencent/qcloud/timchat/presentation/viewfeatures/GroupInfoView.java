package com.tencent.qcloud.timchat.presentation.viewfeatures;

import com.tencent.TIMGroupDetailInfo;

import java.util.List;

/**
 * 群资料界面视图
 */
public interface GroupInfoView {

    /**
     * 获取群组基本资料
     *
     * @param result
     */
    void showGroupInfo(List<TIMGroupDetailInfo> result);
}
