/*
 * Hands a ViewPager the fragments of a caller-supplied list by position; the list is kept by
 * reference, not copied, so the page count follows its current size.
 */
package br.com.ralratro.mobitsplaza.gazit.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ListPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public ListPagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragmentList) {
		// fragment 1.0.0 has no behavior constructor, so behavior is not passed on.
		super(fm);
		this.fragments = fragmentList;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}
}
