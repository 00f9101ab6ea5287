/*
 * Carries a conversation id together with its conversation type, both set by the one constructor.
 */
package com.tencent.qcloud.timchat.timevent;

import com.tencent.TIMConversationType;

public class SearchContractEvent {
    public SearchContractEvent(String id, TIMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public TIMConversationType type;
    public String id;
}
