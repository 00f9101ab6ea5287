package com.jalrorix.wangxiao;

import com.jalrorix.wangxiao.view.WxChatInput;

/**
 * Callbacks for switching input mode, hiding the panel, sending, and the mute state.
 */
public interface ChatInputListener {
    void switchInputMode(WxChatInput.InputMode inputMode);
    void hideInputPanel();
    void onSendClicked();
    boolean isMuted();
}
