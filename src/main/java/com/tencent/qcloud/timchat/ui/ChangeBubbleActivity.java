/*
 * Screen that lists chat bubble styles in a grid, backed by a ChatBubbleAdapter that is built with
 * only this activity. The title is set after binding, and the adapter is attached and notified
 * once in onCreate; nothing else happens on this screen.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.ChatBubbleAdapter;

public class ChangeBubbleActivity extends BaseImActivity {
    @BindView(R.id.bgRecyclerView)
    RecyclerView bgRecyclerView;
    private ChatBubbleAdapter chatBubbleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tim_activity_change_bg);
        // ButterKnife.bind must follow setContentView, otherwise bgRecyclerView could not be found
        // in the layout.
        ButterKnife.bind(this);
        setTitle("聊天气泡");
        // Three-column grid. The layout is shared with ChangeChatbgActivity, so
        // R.id.bgRecyclerView must stay in it.
        bgRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        chatBubbleAdapter = new ChatBubbleAdapter(this);
        bgRecyclerView.setAdapter(chatBubbleAdapter);
        chatBubbleAdapter.notifyDataSetChanged();


    }
}
