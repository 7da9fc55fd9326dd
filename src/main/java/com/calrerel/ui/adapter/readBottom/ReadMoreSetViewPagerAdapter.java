/*
 * Pages a fixed list of fragments in a ViewPager: a page's position indexes the list directly, and
 * the page count is the list's size.
 */
package com.calrerel.ui.adapter.readBottom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 更多设置弹窗的两页
 */
public class ReadMoreSetViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ReadMoreSetViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
