/*
 * Flattens grouped data into one list in which each group adds a header row followed by its child
 * rows. Subclasses supply the group and child counts, the data and the views through the abstract
 * methods. getCount, getItem, getItemId, getItemViewType and getView are final. Each of them
 * except getCount first turns a flat position into a group and child with sectionAt, then
 * delegates. Headers use view type 0 and are disabled, and children use type 1.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralratro.mobitsplaza.support.SectionIndex;

public abstract class BaseSectionAdapter extends BaseListAdapter {

	public BaseSectionAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Walks the groups, counting one slot for each header and one for each child, until it reaches
	 * position. Example: child counts [2,0,1] put headers at 0, 3 and 4 and children (0,0)=1,
	 * (0,1)=2 and (2,0)=5. For position 5 it skips group 0 (index becomes 3) and group 1 (index
	 * 4), then matches child 0 of group 2. Positions past the end return null.
	 */
	private SectionIndex sectionAt(final int position) {
		if (position >= getCount()) {
			return null;
		}

		int sectionCount = getGroupCount();
		for (int i = 0, index = 0; i < sectionCount; i++) {
			if (position == index) {
				return new SectionIndex(i);
			}
			index++;
			
			final int groupLength = getChildrenCount(i);
			
			// Steps through the children only when position falls inside this group; otherwise it
			// jumps over the whole group at once.
			if (position < index + groupLength) {
				for (int j = 0; j < groupLength; j++) {
					if (position == index) {
						return new SectionIndex(i, j);
					}
					index++;
				}
			}
			else {
				index += groupLength;
			}
		}
		
		return null;
	}

	/**
	 * @return dataset length: each section header and each item in each
	 *         section.
	 */
	@Override
	public final int getCount() {
		int size = 0;
		int sectionCount = getGroupCount();
		for (int i = 0; i < sectionCount; i++) {
			size++; // section header
			size += getChildrenCount(i); // items
		}
		return size;
	}
	
	@Override
	public final int getViewTypeCount() {
		// Header and child rows are recycled in separate pools, so a convertView handed back
		// always comes from the same kind of row.
		return 2;
	}
	
	@Override
	public final Object getItem(int position) {
		SectionIndex index = sectionAt(position);
		if (index != null && index.hasItem()) {
			return getChild(index.getSection(), index.getItem());
		}
		return null;
	}
	
	@Override
	public final long getItemId(int position) {
		SectionIndex index = sectionAt(position);
		if (index != null && index.hasItem()) {
			return getChildId(index.getSection(), index.getItem());
		}
		// Headers and out-of-range positions all report id 0.
		return 0;
	}
	
	@Override
	public final int getItemViewType(int position) {
		SectionIndex index = sectionAt(position);
		if (index != null) {
			if (index.isHeaderOnly()) {
				return 0;
			} else if (index.hasItem()) {
				return 1;
			}
		}
		// -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE and is reached only for positions that sectionAt
		// cannot map.
		return -1;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SectionIndex index = sectionAt(position);
		if (index != null) {
			if (index.isHeaderOnly()) {
				return getGroupView(index.getSection(), convertView, parent);
			} else if (index.hasItem()) {
				return getChildView(index.getSection(), index.getItem(), convertView, parent);
			}
		}
		return null;
	}
	
	@Override
	public boolean isEnabled(int position) {
		SectionIndex index = sectionAt(position);
		if (index != null) {
			// Headers return false so they cannot be tapped or selected; only child rows are
			// enabled.
			if (index.isHeaderOnly()) {
				return false;
			} else if (index.hasItem()) {
				return true;
			}
		}
		return super.isEnabled(position);
	}
	
	protected abstract int getGroupCount();
	
	protected abstract int getChildrenCount(int groupPosition);
	
	protected abstract Object getChild(int groupPosition, int childPosition);
	
	protected abstract long getChildId(int groupPosition, int childPosition);

	protected abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

	protected abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

}
