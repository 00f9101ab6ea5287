package com.jalrorix.wangxiao.event;

/**
 * The chat input's text, to copy into the other chat inputs; the tag tells which input posted it.
 */
public class SyncChatEvent {
    public int tag;
    public CharSequence charSequence;

    public SyncChatEvent(int tag, CharSequence charSequence) {
        this.tag = tag;
        this.charSequence = charSequence;
    }
}
