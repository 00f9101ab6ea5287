/*
 * Base of every chat row view: the constructor runs the subclass hooks in a fixed order. It
 * inflates the layout, finds the shared avatar and nick views, then the subclass views, fills
 * avatar and nick through the user info provider, and finally fills the content.
 * setItemClickListener sends taps to an outside listener first and falls back to the row's own
 * onBubbleClick.
 */
package com.easemob.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.R;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.hyphenate.chat.Message;

/**
 * One row of the chat: the subclass inflates its layout, finds and fills its views; a layout with
 * iv_userhead and tv_userid shows the sender through EaseUI's user-info provider.
 */
public abstract class EaseChatRow extends LinearLayout {

    protected LayoutInflater inflater;
    protected Context context;
    protected Activity activity;
    protected BaseAdapter adapter;
    protected Message message;
    protected int position;
    protected ImageView userAvatarView;
    protected TextView usernickView;

    public EaseChatRow(Context context, Message message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        this.activity = (Activity) context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        // These hooks run inside the superclass constructor, before subclass field initializers. A
        // subclass field with an initializer would be reset after the hook assigned it, so
        // subclass view fields are declared without one.
        onInflatView();
        userAvatarView = findViewById(R.id.iv_userhead);
        usernickView = findViewById(R.id.tv_userid);
        onFindViewById();
        EaseUI.EaseUserInfoProvider provider = EaseUI.getInstance().getUserInfoProvider();
        // Layouts that lack either view, such as a blank row, skip the provider.
        if (provider != null && userAvatarView != null && usernickView != null) {
            provider.setNickAndAvatar(context, message, userAvatarView, usernickView);
        }
        onSetUpView();
    }

    public void setShowUserNick(boolean show) {
        if (usernickView != null) {
            usernickView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setItemClickListener(final EaseChatMessageList.MessageListItemClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that returns true claims the click; with no listener, or one that
                // returns false, the row handles it.
                if (listener == null || !listener.onBubbleClick(message)) {
                    onBubbleClick();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onBubbleLongClick(message);
                }
                // Returning true consumes every long press, even with no listener, so no plain
                // click follows it.
                return true;
            }
        });
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected abstract void onUpdateView();

    protected abstract void onBubbleClick();
}
