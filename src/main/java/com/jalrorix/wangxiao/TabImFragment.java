/*
 * Chat tab that acts only while the activity's current index is 0: it mentions a selected user,
 * stops chat on input reset and closes an open input panel. When the screen state changes to tag
 * 0, it posts its input text with tag 0. syncText copies in the text from events whose tag is not
 * 0, so the events it posts itself are skipped.
 */
package com.jalrorix.wangxiao;

import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.SyncChatEvent;
import com.jalrorix.wangxiao.view.WxChatInput;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabImFragment extends BaseImFragment {

    public static TabImFragment newInstance() {
        return new TabImFragment();
    }

    @Override
    protected void onScreenStateChanged(int tag) {
        if (tag == 0) {
            SyncChatEvent event = new SyncChatEvent(0, chatInput.getText());
            EventBus.getDefault().post(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncText(SyncChatEvent event) {
        if (event.tag != 0) {
            chatInput.setText(event.charSequence);
            // The cursor moves to the end of the copied text so typing continues after it.
            chatInput.getEditText().setSelection(event.charSequence.length());
        }
    }

    @Override
    public void onUserSelected(Room.User user) {
        if (activity.getCurrentIndex() == 0) {
            mentionUser(user);
        }
    }

    @Override
    public void onInputReset() {
        if (activity.getCurrentIndex() == 0) {
            stopChat();
        }
    }

    @Override
    public boolean closeInputPanel() {
        if (activity.getCurrentIndex() == 0) {
            if (chatInput.getInputMode() != WxChatInput.InputMode.NONE) {
                chatInput.hideInputPanel();
                return true;
            }
        }
        return false;
    }
}
