/*
 * Runs the chat screen with one agent account taken from the "userId" argument. onCreate reads the
 * arguments and onCreateView finds the list, input menu and recorder. onActivityCreated then loads
 * the conversation, marks it read, wires the views through setUpView and registers a message
 * listener, which onDestroy removes. Sends go through sendMessage, which lets the optional helper
 * add attributes before the SDK sends and the list is redrawn. Subclasses extend it through the
 * protected hooks and the overridable public methods.
 */
package com.easemob.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.easeui.KefuHelper;
import com.easemob.easeui.R;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.EaseVoiceRecorderView;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.Message;

import java.util.List;

/**
 * The chat with one agent account (argument "userId"): the message list, the input menu with its
 * extend items, and the voice recorder. Sent and received messages show as they happen.
 */
public class EaseChatFragment extends Fragment {

    /**
     * Callbacks for the hosting screen. The row provider is asked only once, in setUpView, so a
     * helper set after the activity is created affects clicks and sends but not how rows render.
     */
    public interface EaseChatFragmentHelper {
        /** Last chance to set attributes on each message before it is sent. */
        void onSetMessageAttributes(Message message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        /** True when the click was handled. */
        boolean onMessageBubbleClick(Message message);

        void onMessageBubbleLongClick(Message message);

        /** True when the item was handled. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected Bundle fragmentArgs;
    protected String toChatUsername;
    protected Conversation conversation;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected EaseVoiceRecorderView voiceRecorderView;
    protected ClipboardManager clipboard;
    protected Message contextMenuMessage;
    protected EaseBaseActivity easeBaseActivity;
    protected EaseChatInputMenu.ExtendMenuItemClickListener extendMenuItemClickListener;
    private EaseChatFragmentHelper chatFragmentHelper;
    private ChatManager.MessageListener messageListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle is replaced by an empty one, which leaves toChatUsername
        // null.
        fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
        toChatUsername = fragmentArgs.getString("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_chat, container, false);
        messageList = view.findViewById(R.id.message_list);
        inputMenu = view.findViewById(R.id.input_menu);
        voiceRecorderView = view.findViewById(R.id.voice_recorder);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an EaseBaseActivity; any other activity fails this cast.
        easeBaseActivity = (EaseBaseActivity) getActivity();
        clipboard = (ClipboardManager) easeBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        conversation = ChatClient.getInstance().chatManager().getConversation(toChatUsername);
        // Opening the chat counts every stored message of this conversation as read.
        conversation.markAllMessagesAsRead();
        setUpView();
        messageListener = new ChatManager.MessageListener() {
            @Override
            public void onMessage(List<Message> messages) {
                for (Message message : messages) {
                    // Only messages from this chat's account mark it read and can trigger a
                    // leave-message; messages from others still cause the refresh below.
                    if (toChatUsername.equals(message.getFrom())) {
                        conversation = ChatClient.getInstance().chatManager().getConversation(toChatUsername);
                        conversation.markAllMessagesAsRead();
                        // A system notice from the desk (agents are off duty): leave the report as a ticket.
                        if (KefuHelper.getInstance().isNotificationMessage(message)) {
                            sendLeaveMessage();
                        }
                    }
                }
                // One refresh per batch, not per message.
                refreshOnUiThread();
            }

            @Override
            public void onCmdMessage(List<Message> messages) {
            }

            @Override
            public void onMessageSent() {
                refreshOnUiThread();
            }

            @Override
            public void onMessageStatusUpdate() {
                refreshOnUiThread();
            }
        };
        // Registered after setUpView, so a callback never finds messageList without its account
        // set.
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so no callbacks reach this fragment
        // after it is destroyed.
        ChatClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    private void refreshOnUiThread() {
        // Callbacks that arrive while the activity is missing or finishing are dropped;
        // runOnUiThread moves the redraw onto the UI thread, running it at once when already
        // there.
        if (easeBaseActivity == null || easeBaseActivity.isFinishing()) {
            return;
        }
        easeBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageList.refresh();
            }
        });
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    protected void setUpView() {
        // A null row provider means every message renders as a text row.
        messageList.init(toChatUsername, chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null,
                new EaseChatMessageList.MessageListItemClickListener() {
                    @Override
                    public boolean onBubbleClick(Message message) {
                        // Without a helper a bubble click is reported as not handled.
                        return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
                    }

                    @Override
                    public void onBubbleLongClick(Message message) {
                        // Remembered for a later context-menu action, whether or not a helper
                        // exists.
                        contextMenuMessage = message;
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onMessageBubbleLongClick(message);
                        }
                    }
                });
        // Created before registerExtendMenuItem so a subclass can pass it to the menu items it
        // adds; the helper's handled result is ignored.
        extendMenuItemClickListener = new EaseChatInputMenu.ExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onExtendMenuItemClick(itemId, view);
                }
            }
        };
        registerExtendMenuItem();
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendMessage(Message.createTxtSendMessage(content, toChatUsername));
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // A press starts recording, and a release stops it and sends only when at least
                // one full second was taken; a cancelled gesture deletes the file.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestMicPermission();
                } else if (event.getAction() == MotionEvent.ACTION_UP && voiceRecorderView.isRecording()) {
                    int length = voiceRecorderView.stopRecording();
                    if (length > 0) {
                        sendMessage(Message.createVoiceSendMessage(voiceRecorderView.getVoiceFilePath(), length, toChatUsername));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    voiceRecorderView.discardRecording();
                }
                // Consuming every event keeps the button receiving the rest of the gesture,
                // including the release that sends.
                return true;
            }
        });
        messageList.refresh();
    }

    /** Adds the extend-menu items; the base has none of its own. */
    protected void registerExtendMenuItem() {
    }

    /** Starts recording once the microphone may be used. */
    protected void requestMicPermission() {
        // The base version starts at once; an override can check the permission first and then
        // call this.
        voiceRecorderView.startRecording();
    }

    protected void sendMessage(Message message) {
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        ChatClient.getInstance().chatManager().sendMessage(message);
        // The list redraws from the conversation right after the send is handed to the SDK; later
        // status changes redraw through the listener.
        messageList.refresh();
    }

    protected void sendFileMessage(String filePath) {
        sendMessage(Message.createFileSendMessage(filePath, toChatUsername));
    }

    /** Files what is to be reported as a ticket when no agent can answer. */
    public void sendLeaveMessage() {
    }

    public void sendErrorMessage() {
    }

    /** Back closes the extend menu first, then the chat. */
    public void onBackPressed() {
        // The first back closes an open extend menu; only a back with the menu closed finishes the
        // activity.
        if (inputMenu.onBackPressed()) {
            getActivity().finish();
        }
    }
}
