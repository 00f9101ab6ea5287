package com.jalrorix.wangxiao;

import com.jalrorix.wangxiao.view.WxChatInput;

/**
 * Callbacks of the chat input: input mode changed, input back at rest, send, and whether sending is allowed.
 */
public interface ChatInputListener {
    void onInputModeChanged(WxChatInput.InputMode inputMode);
    void onInputReset();
    void sendMessage();
    boolean isSendEnabled();
}
