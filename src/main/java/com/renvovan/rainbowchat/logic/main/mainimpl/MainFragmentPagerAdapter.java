/*
 * Feeds a fixed list of fragments, one per page, to a view pager, with saving of pager state
 * turned off.
 */
package com.renvovan.rainbowchat.logic.main.mainimpl;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter 
{

	private List<Fragment> fragments; // 每个Fragment对应一个Page

	public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

    /**
     * Returning null means no saved page state is restored; pages are rebuilt from the list.
     */
    @Override
    public Parcelable saveState() {
        // disable state restore
        return null;
    }
	
	@Override
	public int getCount() {
		// A null list is treated as zero pages.
		return fragments != null ? fragments.size() : 0;
	}

	@Override
	public Fragment getItem(int arg0) {
		// The position must be a valid index into the list; nothing here checks it.
		return fragments.get(arg0);
	}
}
