/*
 * Chat list for one conversation. init stores the account, row provider and click listener and
 * attaches the adapter, after which refresh reloads the conversation's messages from the SDK and
 * redraws. The inner adapter reads that shared messages list and the provider; it asks the
 * provider first for each row and falls back to a text row. Transcript mode keeps the view
 * scrolled to the newest message whenever the data changes.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseChatRowText;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first. A custom row provider renders the kinds it knows;
 * the rest show as text rows.
 */
public class EaseChatMessageList extends ListView {

    public interface MessageListItemClickListener {
        boolean onBubbleClick(Message message);

        void onBubbleLongClick(Message message);
    }

    private String toChatUsername;
    private EaseCustomChatRowProvider rowProvider;
    private MessageListItemClickListener itemClickListener;
    private boolean showUserNick;
    private List<Message> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * Must run before refresh, which looks the conversation up by the account stored here.
     */
    public void init(String toChatUsername, EaseCustomChatRowProvider rowProvider, MessageListItemClickListener listener) {
        this.toChatUsername = toChatUsername;
        this.rowProvider = rowProvider;
        this.itemClickListener = listener;
        setAdapter(adapter);
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        Conversation conversation = ChatClient.getInstance().chatManager().getConversation(toChatUsername);
        // The whole list is replaced, not merged, so the view mirrors the conversation's current
        // contents.
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One extra type beyond the provider's own. With two custom types the count is 3, and
            // every value getCustomChatRowType returns must lie in 0 to 2.
            return 1 + (rowProvider == null ? 0 : rowProvider.getCustomChatRowTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            return rowProvider == null ? 0 : rowProvider.getCustomChatRowType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = getItem(position);
            // Rows are built fresh on every call and convertView is not reused; a null from the
            // provider means it does not handle this message.
            EaseChatRow row = rowProvider == null ? null : rowProvider.getCustomChatRow(message, position, this);
            if (row == null) {
                row = new EaseChatRowText(getContext(), message, position, this);
            }
            row.setShowUserNick(showUserNick);
            row.setItemClickListener(itemClickListener);
            return row;
        }
    }
}
