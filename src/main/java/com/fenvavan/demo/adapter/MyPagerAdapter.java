/*
 * Feeds a ViewPager a fixed list of fragments and titles supplied by the caller. The adapter keeps
 * both by reference, so the titles and fragments must stay the same length and order.
 */
package com.fenvavan.demo.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The main screen's pages, one fragment each; only the page shown is resumed.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private final String[] mTitles;
    private final ArrayList<Fragment> mFragments;

    public MyPagerAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
        // This behaviour keeps off-screen pages at STARTED, so only the visible fragment reaches
        // onResume.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTitles = titles;
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws ArrayIndexOutOfBoundsException when there are fewer titles than fragments.
        return mTitles[position];
    }
}
