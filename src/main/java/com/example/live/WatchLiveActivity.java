package com.example.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.example.live.ui.ChatFragment;
import com.example.live.ui.DocFragment;
import com.example.live.ui.QaFragment;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;

import java.util.ArrayList;

/**
 * A viewer's live screen: the document the host shows, the chat and the questions asked. Opened by the web page's
 * openLive command without "broadcast" permission.
 */
public class WatchLiveActivity extends LiveRoomActivity {
    /** The id of the user speaking now, whose chat lines carry the admin badge. */
    public long currentSpeakerId;
    private DocFragment docFragment;

    @Override
    protected int getRole() {
        return UserInfo.ROLE_ATTENDEE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rtSdk == null) return;
        setContentView(R.layout.activity_watch_live);
        ((TextView) findViewById(R.id.live_title)).setText(getIntent().getStringExtra("presenter_nick"));
        docFragment = DocFragment.newInstance();
        chatFragment = ChatFragment.newInstance();
        qaFragment = QaFragment.newInstance();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(docFragment);
        fragments.add(chatFragment);
        fragments.add(qaFragment);
        setTabs((ViewPager) findViewById(R.id.live_pager), fragments, getResources().getStringArray(R.array.live_watch_tabs));
    }

    public RtSdk getRtSdk() {
        return rtSdk;
    }
}
