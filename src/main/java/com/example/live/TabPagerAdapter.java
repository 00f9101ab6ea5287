/*
 * Feeds a tabbed pager from a fixed list of fragments and a parallel array of titles, both indexed
 * by the same tab position.
 */
package com.example.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private String[] titles;

    TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's fragment instances as they are; the base adapter asks for them only
        // when no fragment is yet attached for that position.
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * titles needs at least as many entries as fragments, or this throws
     * ArrayIndexOutOfBoundsException for the later tabs.
     */
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
