/*
 * Supplies a fixed list of Fragments as ViewPager pages through FragmentPagerAdapter, and treats a
 * null list as zero pages.
 */
package com.renvovan.rainbowchat.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以 Fragment 列表作为各页面的 ViewPager Adapter。
 */
public class MyVideoPlayViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference; getItem indexes it directly, so a position outside the list throws.
     */
    private List<Fragment> fragments;

    public MyVideoPlayViewPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }
}
