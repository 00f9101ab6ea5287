// Stand-in for IChatCallBack of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.callback;

import com.gensee.entity.ChatMsg;

/** Chat events of a live room. */
public interface IChatCallBack {
    void onChatCensor(long userId, String chatId);

    void onChatMessage(ChatMsg msg);

    void onChatEnable(boolean enabled);

    void onChatJoinConfirm(boolean joined);
}
