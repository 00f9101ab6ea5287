package com.tencent.qcloud.timchat.interfaces;

import com.tencent.qcloud.timchat.model.FriendProfile;

/**
 * 将好友信息转换为副标题字符串的接口
 */
public interface SubTitleTransformer {
    /**
     * @param profile 好友信息
     * @return 显示的字符串
     */
    String profile2String(FriendProfile profile);
}
