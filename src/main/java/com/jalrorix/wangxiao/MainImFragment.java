/*
 * Main-screen chat fragment with a single-line input that sends on the keyboard's Send or Done
 * action. It keeps its draft in step with other chat inputs through SyncChatEvent: its own posts
 * carry tag 1, and it applies only events with other tags. Mentions, input reset and panel closing
 * react only while the activity's current index is 1.
 */
package com.jalrorix.wangxiao;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.SyncChatEvent;
import com.jalrorix.wangxiao.view.WxChatInput;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainImFragment extends BaseImFragment {
    public static MainImFragment newInstance() {
        return new MainImFragment();
    }

    @Override
    public void setupInput() {
        chatInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMessage();
                    // Returning true consumes the action, so the keyboard does not also run its
                    // default behaviour.
                    return true;
                }
                return false;
            }
        });
        chatInput.setupEmojiconMenu();
        chatInput.getEditText().setSingleLine(true);
    }

    @Override
    protected void onScreenStateChanged(int state) {
        // Only state 1 publishes the current draft, tagged 1 to mark it as coming from this
        // fragment.
        if (state == 1) {
            EventBus.getDefault().post(new SyncChatEvent(1, chatInput.getText()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncText(SyncChatEvent event) {
        // Skips its own tag-1 events, then copies the text and moves the cursor to its end.
        if (event.tag != 1) {
            chatInput.setText(event.charSequence);
            chatInput.getEditText().setSelection(event.charSequence.length());
        }
    }

    @Override
    public void onUserSelected(Room.User user) {
        if (activity.getCurrentIndex() == 1) {
            mentionUser(user);
        }
    }

    @Override
    public void onInputReset() {
        if (activity.getCurrentIndex() == 1) {
            showChatInput();
        }
    }

    @Override
    public boolean closeInputPanel() {
        if (activity.getCurrentIndex() == 1) {
            // Returns true only when an open panel was actually hidden, leaving every other case
            // to the caller.
            if (chatInput.getInputMode() != WxChatInput.InputMode.NONE) {
                chatInput.hideInputPanel();
                return true;
            }
        }
        return false;
    }
}
