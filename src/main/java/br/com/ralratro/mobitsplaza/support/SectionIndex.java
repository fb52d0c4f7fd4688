/*
 * Identifies a position in a sectioned list by section number plus item number, where item -1
 * stands for the section header itself.
 */
package br.com.ralratro.mobitsplaza.support;

public class SectionIndex {

	public SectionIndex(int section) {
		this.section = section;
		this.item = -1;
	}

	public SectionIndex(int section, int item) {
		this.section = section;
		this.item = item;
	}

	private int section, item;

	public int getItem() {
		return item;
	}

	public int getSection() {
		return section;
	}

	public boolean hasItem() {
		return item != -1;
	}

	public boolean isHeaderOnly() {
		return item == -1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SectionIndex)) return false;

		SectionIndex that = (SectionIndex) o;

		if (getSection() != that.getSection()) return false;
		return getItem() == that.getItem();
	}

	@Override
	public int hashCode() {
		// For example, section 2 with header item -1 gives 31 * 2 - 1 = 61.
		return 31 * section + item;
	}

	@Override
	public String toString() {
		return (item == -1) ? "SectionIndex[" + section + "]" : "SectionIndex[" + section + "," + item + "]";
	}
}
