/*
 * Splits Establishment lists into titled sections: by floor, by segment, or by the first letter of
 * the name. Each grouping works on a sorted copy of the input, compared with a Brazilian
 * Portuguese Collator, and appends each establishment to the section its key selects. A group
 * holds a title and a list of establishments. writeToParcel and readFromParcel handle those two
 * values in the same order, so a group can be sent through a Parcel.
 */
package br.com.ralratro.mobitsplaza.support;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Floor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ItemGroup implements Parcelable {

	private String title;
	/**
	 * The list starts empty, so a group built from a title alone can be filled through getItems.
	 */
	private ArrayList<Establishment> items = new ArrayList<Establishment>();

	public ItemGroup() {
	}

	/**
	 * This must read title first and then items, in the order writeToParcel writes them; readList
	 * appends into the existing empty list.
	 */
	private void readFromParcel(Parcel in) {
		title = in.readString();
		in.readList(items, Establishment.class.getClassLoader());
	}

	/**
	 * Builds one group per Floor from getFloors, ordered by Floor order and then by name. An
	 * establishment with several floors appears in each of their groups, and one with no floors
	 * appears in none. The input list is copied, so the caller's list is never reordered.
	 */
	public static ArrayList<ItemGroup> groupByCategory(ArrayList<Establishment> list) {

		// Keyed by Floor itself, so floors that are equal under Floor's equals and hashCode share
		// one bucket.
		HashMap<Floor, ArrayList<Establishment>> categories = new HashMap<>();
		ArrayList<Establishment> sorted = new ArrayList<>(list);

//		Primeiro ordena por ordem alfabética
		Collections.sort(sorted, new Comparator<Establishment>() {
			@Override
			public int compare(Establishment e1, Establishment e2) {
				Collator collator = Collator.getInstance(new Locale("pt", "BR"));
				return collator.compare(e1.getName(), e2.getName());
			}
		});


		// The list is already sorted by name, so each floor's bucket fills in name order and needs
		// no second sort.
		for (Establishment unit : sorted) {
			for (Floor floor : unit.getFloors()) {
				if (!categories.containsKey(floor)) {
					categories.put(floor, new ArrayList<Establishment>());
				}
				categories.get(floor).add(unit);
			}
		}

		// HashMap iteration order is arbitrary, so the keys are collected here and sorted
		// explicitly.
		Iterator<Map.Entry<Floor, ArrayList<Establishment>>> it = categories.entrySet().iterator();
		ArrayList<Floor> categoryKeys = new ArrayList<>();
		while (it.hasNext()) {
			categoryKeys.add(it.next().getKey());
		}

//		Ordenando andares
		Collections.sort(categoryKeys, new Comparator<Floor>() {
			@Override
			public int compare(Floor a, Floor b) {
				// Lower order values come first: orders 0 and 2 give -2, which places the first
				// floor ahead. Equal orders fall back to the floor name.
				int diff = a.getOrder() - b.getOrder();
				if (diff == 0) {
					return Collator.getInstance(new Locale("pt", "BR")).compare(a.getName(), b.getName());
				}
				return diff;
			}
		});

		ArrayList<ItemGroup> result = new ArrayList<>();
		for (Floor floor : categoryKeys) {
			// The bucket list itself becomes the group's items; it is not copied.
			result.add(new ItemGroup(floor.getName(), categories.get(floor)));
		}

		return result;
	}

	/**
	 * Sorting by segment first puts each segment in one consecutive run, so a new section only has
	 * to start when the title changes from the previous establishment's.
	 */
	public static ArrayList<ItemGroup> groupByTitle(ArrayList<Establishment> list) {

		ArrayList<ItemGroup> result = new ArrayList<>();

		ArrayList<Establishment> sorted = new ArrayList<>(list);

//		Primeiro ordena por nome do segmento e, em seguida, por outro ordem alfabética
		Collections.sort(sorted, new Comparator<Establishment>() {
			@Override
			public int compare(Establishment e1, Establishment e2) {
				Collator collator = Collator.getInstance(new Locale("pt", "BR"));
				if (collator.compare(e1.getSegment(), e2.getSegment()) == 0) {
					return collator.compare(e1.getName(), e2.getName());
				}
				return collator.compare(e1.getSegment(), e2.getSegment());
			}
		});

		ItemGroup currentSection = null;

		for (Establishment establishment : sorted) {

			String title = establishment.getSegment();
			if (currentSection == null || !currentSection.getTitle().equals(title)) {
				currentSection = new ItemGroup(title);
				result.add(currentSection);
			}
			currentSection.getItems().add(establishment);
		}

		return result;
	}

	/*Agrupa os seguimentos em ordem alfabetica*/
	public static ArrayList<ItemGroup> groupByInitial(ArrayList<Establishment> list) {

		ArrayList<ItemGroup> result = new ArrayList<>();

		ArrayList<Establishment> sorted = new ArrayList<>(list);
		Collections.sort(sorted, new Comparator<Establishment>() {
			@Override
			public int compare(Establishment e1, Establishment e2) {
				Collator collator = Collator.getInstance(new Locale("pt", "BR"));
				return collator.compare(e1.getName(), e2.getName());
			}
		});

		ItemGroup currentSection = null;

		for (Establishment establishment : sorted) {

			// Names must be non-empty, because substring(0, 1) throws on an empty string. The
			// first letter is uppercased and then stripped of its accent, so a name starting with
			// 'é' falls under E.
			String title = establishment.getName().substring(0, 1).toUpperCase(new Locale("pt", "BR"));
			title = StringUtils.removeAccents(title);
			// Every leading digit is collected under one '#' section; a name starting with any
			// other symbol keeps that symbol as its title.
			if (NumberUtils.isDigitsOnly(title)) {
				title = "#";
			}

			if (currentSection == null || !currentSection.getTitle().equals(title)) {
				currentSection = new ItemGroup(title);
				result.add(currentSection);
			}
			currentSection.getItems().add(establishment);
		}

		return result;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeList(items);
	}

	public ItemGroup(Parcel in) {
		this();
		readFromParcel(in);
	}

	public ItemGroup(String title, ArrayList<Establishment> items) {
		this();
		this.title = title;
		// Stores the caller's list by reference, so later changes to that list show up in this
		// group.
		this.items = items;
	}

	public ItemGroup(String title) {
		this();
		this.title = title;
	}

	public ArrayList<Establishment> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Parcelable requires this; it rebuilds groups through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ItemGroup> CREATOR = new Parcelable.Creator<ItemGroup>() {
		public ItemGroup createFromParcel(Parcel in) {
			return new ItemGroup(in);
		}

		public ItemGroup[] newArray(int size) {
			return new ItemGroup[size];
		}
	};
}
