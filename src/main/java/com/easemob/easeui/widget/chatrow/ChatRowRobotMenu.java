/*
 * Renders a robot menu message: onSetUpView reads the choice object inside the msgtype attribute,
 * shows its title and passes each entry to addChoice. addChoice adds a tappable line that hands
 * the entry's text and id to the chat screen. Rows are rebuilt from the message on each setup, so
 * the actions container is emptied first.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.R;
import com.easemob.easeui.ui.ChatActivity;
import com.hyphenate.chat.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The robot's menu (msgtype.choice): its title and one line per choice; a tap sends the choice back,
 * with its menu id when the choice has one ("items": {id, name}; "list": plain texts).
 */
public class ChatRowRobotMenu extends EaseChatRow {

    private TextView contentView;
    private LinearLayout actions;

    public ChatRowRobotMenu(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(R.layout.ease_row_ctrl_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(R.id.tv_chatcontent);
        actions = findViewById(R.id.ll_layout);
    }

    @Override
    protected void onSetUpView() {
        actions.removeAllViews();
        try {
            // Any failure here, such as a missing msgtype, is only printed, and choices added
            // before it stay shown. Example: items [{id:"1",name:"A"}] and list ["B"] give line A,
            // sent with id "1", then line B, sent with a null id.
            JSONObject choice = message.getJSONObjectAttribute("msgtype").getJSONObject("choice");
            contentView.setText(choice.optString("title"));
            JSONArray items = choice.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // optString yields an empty string for a missing field, so an item without an
                    // id sends "" rather than null.
                    addChoice(item.optString("name"), item.optString("id"));
                }
            }
            JSONArray list = choice.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    addChoice(list.getString(i), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addChoice(final String name, final String menuId) {
        TextView choice = new TextView(context);
        choice.setText(name);
        choice.setTextColor(getResources().getColor(R.color.ease_robot_menu_item));
        // setPadding takes pixels, so the 8 above and below is not scaled for screen density.
        choice.setPadding(0, 8, 0, 8);
        choice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a ChatActivity the tap does nothing.
                if (activity instanceof ChatActivity) {
                    ((ChatActivity) activity).sendRobotMessage(name, menuId);
                }
            }
        });
        actions.addView(choice);
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}
