/*
 * Shows two tabs of the user's works, each backed by a BaseWorkFragment of its own type. The extra
 * "type" chooses which tab opens first.
 */
package com.valletix.jalrorix.hfx.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.jalrorix.hfx.ui.BaseWorkFragment;
import com.valletix.jalrorix.R;

import butterknife.ButterKnife;

/** The user's works in two tabs, audio (type 1) and video (type 2); type picks the tab shown first. */
public class MyWorkActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager tabVp;

    private static final String[] TITLES = {"音频作品", "视频作品"};

    public static void openMyWork(Context context, int type) {
        context.startActivity(new Intent(context, MyWorkActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_my_work);
        ButterKnife.bind(this);
        setTitle("我的作品");
        tabVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The tab position maps to the work type as a string: tab 0 gives "1" and tab 1
                // gives "2".
                return BaseWorkFragment.newInstance(String.valueOf(position + 1));
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabLayout.setupWithViewPager(tabVp);
        // Turns the 1-based type into a tab index and clamps it. A missing extra defaults to 1,
        // which gives tab 0. A type of 2 gives tab 1. A type of 5 is clamped to 1 and a type of 0
        // to 0.
        tabVp.setCurrentItem(Math.max(0, Math.min(TITLES.length - 1, getIntent().getIntExtra("type", 1) - 1)));
    }
}
