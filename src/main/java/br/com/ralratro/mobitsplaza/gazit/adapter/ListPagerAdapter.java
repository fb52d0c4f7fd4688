package br.com.ralratro.mobitsplaza.gazit.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.fragment.app.x;

import java.util.List;

/**
 * Keeps the caller's list itself, not a copy, so later changes to it change the page count and
 * order.
 */
public class ListPagerAdapter extends x {
	private List<Fragment> fragments;

	public ListPagerAdapter(n fm, int behavior, List<Fragment> fragmentList) {
		super(fm, behavior);
		this.fragments = fragmentList;
	}

	@Override
	public int a() {
		return this.fragments.size();
	}

	@Override
	public Fragment c(int position) {
		return this.fragments.get(position);
	}
}
