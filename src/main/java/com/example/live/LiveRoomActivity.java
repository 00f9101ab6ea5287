package com.example.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.live.ui.ChatFragment;
import com.example.live.ui.QaFragment;
import com.gensee.entity.InitParam;
import com.gensee.qa.QaQuestion;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;
import com.jalrorix.commonlib.activity.BaseActivity;

import java.util.ArrayList;

/**
 * What the two live screens share: the room joined with the parameters that the web page left in
 * InitParamHolder, the chat and Q&A tabs, and the welcome line once the chat shows.
 */
abstract class LiveRoomActivity extends BaseActivity {
    protected RtSdk rtSdk;
    protected ChatFragment chatFragment;
    protected QaFragment qaFragment;

    /** The role the user joins with. */
    protected abstract int getRole();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitParam param = InitParamHolder.getInstance().getInitParam();
        if (param == null) {
            toast(getString(R.string.live_no_room));
            finish();
            return;
        }
        rtSdk = new RtSdk(new UserInfo(param.getUserId(), param.getNickName(), getRole()));
        rtSdk.setQaListener(new RtSdk.OnQaListener() {
            @Override
            public void onQaChanged(ArrayList<QaQuestion> questions) {
                qaFragment.setQuestions(questions);
            }
        });
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f == chatFragment) chatFragment.showSelfWelcome();
            }
        }, false);
    }

    /** Shows the fragments as tabs of the pager, with these titles. */
    protected void setTabs(ViewPager pager, ArrayList<Fragment> fragments, String[] titles) {
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
    }
}
