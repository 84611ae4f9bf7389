/*
 * Supplies a ViewPager with fragments from a caller-owned list: page i is element i of the list,
 * so the list's order and size decide the tabs and their count.
 */
package com.melnorio.mediapickerinstagram.commons.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, one page per tab, in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList;

    public ViewPagerAdapter(FragmentManager manager, List<Fragment> fragmentList) {
        // With this behavior only the page on screen reaches the resumed state, and the pages
        // beside it stop at started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
