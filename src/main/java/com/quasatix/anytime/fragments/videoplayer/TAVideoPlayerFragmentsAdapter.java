/*
 * Supplies the video player's pager with the Info, Related and Comments tabs, in that order, and
 * getItem creates a new fragment on each call. When the adapter is built offline, getCount reports
 * one page, so only Info is reachable.
 */
package com.quasatix.anytime.fragments.videoplayer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quasatix.anytime.app.TAFragmentStub;

public class TAVideoPlayerFragmentsAdapter extends FragmentPagerAdapter{
	private String[] videoPlayerTabs = {"Info","Related","Comments"};
	private TAFragmentStub fragment;
	private boolean isOffLine = true;
	
	public TAVideoPlayerFragmentsAdapter(FragmentManager fm, boolean isOffLine) {
		super(fm);
		this.isOffLine = isOffLine;
	}

	@Override
	public Fragment getItem(int index) {
		if(index == 0){
			return new TAVideoPlayerInfoFragment();
		}else if(index == 1){
			return new TAVideoPlayerRelatedFragment();
		}else if(index == 2){
			return new TAVideoPlayerCommentsFragment();
		}
		fragment = new TAFragmentStub();
		Bundle b = new Bundle();
		b.putString("label", videoPlayerTabs[index]);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public int getCount() {
		// Offline mode gives a count of 1 instead of 3, so getPageTitle is only asked for "Info".
		if(isOffLine)
			return 1;
		return videoPlayerTabs.length;
	}
	
	public CharSequence getPageTitle(int position) {
		return videoPlayerTabs[position];
	}

}
